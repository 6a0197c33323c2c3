/*
 * Static helpers that build asset URIs, name new project directories from a timestamp, and convert
 * a Project to and from JSON through a Marshaller. Each read and write catches any Throwable, logs
 * it, and returns null or false instead of throwing. Reading from a file also rejects a project
 * whose validate() returns false.
 */
package com.duanqu.qupai.project;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.duanqu.qupai.asset.MusicItem;
import com.duanqu.qupai.json.Marshaller;

public class ProjectUtils {

    private static final String TAG="Project";

    /** 以下是有关 schema 的一些处理函数 */
    public static final String QUERY_TYPE="type";
    public static final String QUERY_ID="id";

    public static String formatAssetURI(int type,int id){
        return String.format(
            "%s://?type=%d&id=%d",
            "qupai-assets",
            type,
            id);
    }

    public static MusicItem getMusicByMV(MusicItem item){
        // Returns a new item built with 9 and the given item's id; a null item throws
        // NullPointerException.
        return new MusicItem(9,item.id);
    }


    /**
     * 创建一个新的 Project
     * 根据传入的存放目录设置 ProjectDir 和 ProjectFile
     *
     * @param file Dir
     * @return Project
     */
    public static Project newProject(File file){
        Project project=new Project();

        // Only paths are computed; no directory is created on disk here.
        File projectDir=newProjectDir(file);
        project.setProjectDir(
                projectDir,
                Project.getProjectFile(projectDir));

        return project;
    }

    public static File newProjectDir(File baseDir) {
        return newProjectDir(baseDir,new Date());
    }

    public static File newProjectDir(File dir, long timestamp) {
        return newProjectDir(dir,new Date(timestamp));
    }

    public static File newProjectDir(File dir, Date date) {
        // The name is a compact date, a literal T, the time with milliseconds, then an RFC 822
        // zone offset; Locale.US keeps the digits ASCII, and two calls in the same millisecond
        // give the same directory.
        dir=new File(
                dir,
                new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US).
                        format(date));
        return dir;
    }


    public static Project read(String json,Marshaller marshaller){

        Project prj;
        try{
            prj= marshaller.readValue(json, Project.class);
        }catch (Throwable e){
            Log.v(TAG, "error unmarshalling project",e);
            prj=null;
        }
        return prj;
    }

    /**
     * 读取工程文件
     *
     * @return Project
     */
    public static Project readProject(File file,Marshaller marshaller){

        Project prj;
        try{
            // A missing file or malformed JSON ends up in the catch and yields null.
            prj= marshaller.readValue(file, Project.class);
        }catch (Throwable e){
            Log.v(TAG, "error unmarshalling project",e);
            return null;
        }

        // A project that parses but fails validate() is logged and also reported as null.
        if(null!=prj
                && !prj.validate()){
            Log.e(TAG, "project validation failure: " + file);
            prj=null;
        }

        return prj;
    }
    public static String writeProject(Project prj,Marshaller marshaller){
        String json;
        try{
            json=marshaller.writeValue(prj);
        }catch (Throwable e){
            Log.v(TAG,"error marshalling project",e);
            json=null;
        }
        return json;
    }

    /**
     * 保存工程文件的操作
     *
     * @return 是否保存成功
     */
    public static boolean writeProject(Project prj,File file,Marshaller marshaller){
        boolean ok;
        try{
            // ok is true only when writeValue returns without throwing.
            marshaller.writeValue(file,prj);
            ok=true;
        }catch (Throwable e){
            Log.v(TAG,"error marshalling project",e);
            ok=false;
        }
        return ok;
    }
}
