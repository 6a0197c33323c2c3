package com.duanqu.qupai.project;

/**
 * Hands a loaded project to the project client.
 */
public class ProjectHandle {

    public final Project project;

    public ProjectHandle(Project project) {
        this.project = project;
    }
}
