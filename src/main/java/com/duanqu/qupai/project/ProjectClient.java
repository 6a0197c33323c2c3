package com.duanqu.qupai.project;

import android.net.Uri;

import java.io.File;

/**
 * Decides how projects are created, read, written and removed.
 */
public interface ProjectClient {

    Project readProject(File file);

    void writeProject(Project project, File file);

    void attachProject(ProjectHandle handle);

    boolean isConnected();

    Project createProject();

    void removeProject(Uri uri);
}
