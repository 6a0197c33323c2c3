/*
 * Holds the currently open Project and its Uri, and hands reading, writing, creation, removal and
 * attachment to a ProjectClient. Listeners are notified after a project is created, loaded,
 * unloaded or removed. Clips removed from the primary track are queued, and their files are
 * deleted only when the project is saved or removed. Saving an empty project removes it instead.
 * Saving a type 0 project first regenerates thumbnail.jpg from its first clip. newFile builds
 * timestamped paths inside the project directory.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.duanqu.qupai.media.ThumbnailGenerator;
import com.duanqu.qupai.utils.Asserts;

/**
 * 管理工程的编辑和保存操作<br/>
 * 作为一个代理类对外提供接口，同时维护内部的当前工程操作<br/>
 * 提供打开和保存工程的操作，由ProjectClient决定具体如何操作
 *
 */
public final class ProjectManager {
    private static final String TAG="Project";

    public interface OnChangeListener{
        void onChange(ProjectManager mgr,Project prj);
    }
    private final ArrayList<OnChangeListener> _OnChangeListenerList=new ArrayList<OnChangeListener>();
    private final ProjectClient _Client;
    /**
     * Clips taken off by removeLastClip wait here so their files stay on disk until a save or
     * removal commits them; internalUnloadProject clears the queue without deleting anything.
     */
    private final ArrayList<Clip> _PendingDeleteList=new ArrayList<Clip>();

    protected Project _Project;
    protected Uri _ProjectUri;

    public ProjectManager(ProjectClient client){
        _Client=client;
    }

    private void commitPendingDeleteList(){
        for(Clip clip:_PendingDeleteList){
            deleteFile(clip.src);
            // The sidecar at src plus ".jpg" is deleted together with the clip file; delete
            // results are not checked, so missing files pass silently.
            deleteFile(clip.src+".jpg");
        }
        _PendingDeleteList.clear();
    }
    private static void deleteFile(String src){
        new File(src).delete();
    }

    private void dispatchChange(){
        for (OnChangeListener listener:_OnChangeListenerList){
            listener.onChange(ProjectManager.this,_Project);
        }
    }

    private void internalLoadProject(){
        // Each early return leaves _Project as it was, so an older project stays loaded unless the
        // caller unloaded first, as setProjectUri does.
        if(null==_ProjectUri)return;
        String path=_ProjectUri.getPath();
        if(TextUtils.isEmpty(path))return;
        File projectFile=new File(path);
        File projectDir=projectFile.getParentFile();
        if(null==projectDir)return;

        // When the client returns null, _Project keeps its previous value rather than becoming
        // null.
        Project temporary=_Client.readProject(projectFile);
        if(null!=temporary){
            // Directory and file come from the Uri path, not from the stored content.
            temporary.setProjectDir(projectDir, projectFile);
            _Project=temporary;
        }
    }

    private void internalSave(){
        File projectDir=_Project.getProjectDir();
        // Nothing is written and pending deletes stay queued when the directory is missing.
        if(!projectDir.isDirectory()){
            Log.e(TAG,"project dir does not exist, write failed: "+projectDir);
            return;
        }

        File projectFile=_Project.getProjectFile();

        if(_Project.getType()==0){
            // 工程文件，获取第一个视频片段作为缩略图
            Clip clip=_Project.getPrimaryTrack().getClip(0);
            String src=clip.src;
            Matrix matrix=clip.getDisplayMatrix();
            File thumb=new File(_Project.getProjectDir(),"thumbnail.jpg");
            // A failed thumbnail is only logged; the thumbnail file is still set on the project.
            if(!ThumbnailGenerator.createVideoThumbnail(src, matrix, thumb.getAbsolutePath())){
                Log.e(TAG,"failed to generate video thumbnail for "+src);
            }
            _Project.setThumbnailFile(thumb);
        }

        _Project.updateModifiedTime();

        _Client.writeProject(_Project,projectFile);
        // Queued clip files are deleted only after writeProject has been called.
        commitPendingDeleteList();
        _Client.attachProject(new ProjectHandle(_Project));
    }

    private void internalUnloadProject(){
        _ProjectUri=null;
        if(_Project!=null){
            _Project=null;
            _PendingDeleteList.clear();
        }
    }

    public void abandonProject() {
        if(null!=_Project){
            // A project whose file exists is just unloaded; an unsaved one is removed through the
            // client, which also deletes its queued clip files.
            if(isSaved()){
                unloadProject();
            }else{
                removeProject();
            }
        }
    }

    public void addClip(Clip clip) {
        if(null!=clip){
            _Project.getPrimaryTrack().addClip(clip);
            _Project.setGeneratePreview(true);
        }
    }

    public void addOnChangeListener(OnChangeListener l) {
        _OnChangeListenerList.add(l);
    }

    public void createNewProject() {
        createNewProject(0);
    }

    public void createNewProject(int type) {
        _Project = _Client.createProject();

        if(_Project!=null){
            _Project.setType(type);
            _ProjectUri=_Project.getUri();
            dispatchChange();
        }
    }

    public Project getProject() {
        return _Project;
    }

    public Uri getProjectUri() {
        return _ProjectUri;
    }

    public boolean isEmpty() {
        return null==_Project || _Project.isEmpty();
    }

    /**
     * 判断工程客户端是否已连接
     */
    public boolean isReady(){
        return _Client.isConnected();
    }

    public boolean isSaved() {
        // Saved means the project file currently exists on disk, regardless of later unsaved
        // edits.
        return null != _Project && _Project.getProjectFile().exists();
    }

    public void loadProject() {
        internalLoadProject();
        dispatchChange();
    }

    /**
     * 根据当前工程信息生成特定业务所使用的文件名称<br/>
     * 例如滤镜、音乐等需要大量使用临时文件的业务。
     *
     * 如果工程布局版本不符或工程目录无法创建，则返回{@code null}
     *
     * @param track 保存时所属的轨道 id
     * @param ext 扩展名称，默认带"."
     * @return 所生成的全路径
     */
    @Nullable
    public File newFile(@Nonnull Track2 track,@Nonnull String ext){
        return newFile(track.id,ext);
    }

    @Nullable
    public File newFile(@Nonnull String type,@Nonnull String ext){

        // Any layout version other than 2 yields null, before the directory is checked.
        if(2!=_Project.getLayoutVersion()){
            // 只支持布局版本 2
            return null;
        }

        File dir=_Project.getProjectDir();
        if(null!=dir && (dir.isDirectory() || dir.mkdirs())){
            // The millisecond clock is printed in upper-case hex, so type "audio", id 255 and ext
            // ".m4a" give "audio-FF.m4a"; two calls in the same millisecond return the same name.
            long id=System.currentTimeMillis();
            return new File(dir, String.format("%s-%X%s",type,id,ext));
        }
        return null;
    }

    public String newFilename(String ext){
        // With an empty type the name starts with "-", for example "-FF.jpg".
        File file=newFile("",ext);
        return null!=file?file.getAbsolutePath():null;
    }

    public void removeLastClip(Clip clip) {
        Track2 track=_Project.getPrimaryTrack();
        if(track.isEmpty())return;
        
        Clip last=track.removeLastClip();
        // The optional clip argument only checks that the removed clip is the expected one.
        if(null!=clip) Asserts.assertSame(last,clip);

        _PendingDeleteList.add(last);
        _Project.setGeneratePreview(true);
    }

    public void removeOnChangeListener(OnChangeListener l) {
        _OnChangeListenerList.remove(l);
    }

    public void removeProject() {
        if(null!=_Project){
            // Commits before unloading, because unloading clears the queue without deleting.
            commitPendingDeleteList();

            // The Uri is read before unloadProject nulls _Project; listeners are notified before
            // the client removes it.
            Uri projectUri=_Project.getUri();
            unloadProject();

            _Client.removeProject(projectUri);
        }
    }

    /**
     * 保存当前工程，并设置合适的当前UIMode状态
     */
    public void saveProject(UIMode uiMode) {
        if(null!=_Project){
            if(_Project.isEmpty()){
                removeProject();
            }else{
                _Project.getUIConfig().setUIMode(uiMode);
                internalSave();
            }
        }
    }

    public void setProjectUri(Uri uri) {
        setProjectUri(uri,null);
    }

    /**
     * 设置当前工程的 Uri 并加载对应工程
     *
     * 如果有指定的 uiMode，则在通知变更之前设置指定的模式
     */
    public void setProjectUri(Uri uri,UIMode uiMode) {
        internalUnloadProject();

        _ProjectUri=uri;
        internalLoadProject();

        // The mode is applied before dispatchChange so listeners already see it.
        if(null!=_Project && null!=uiMode){
            setUIMode(uiMode);
        }

        dispatchChange();
    }

    /**
     * 设置当前UIMode状态
     */
    public void setUIMode(UIMode uiMode) {
        if(null!=_Project){
            UIConfig uiConfig=_Project.getUIConfig();
            uiConfig.setUIMode(uiMode);
        }
    }

    public void unloadProject() {
        internalUnloadProject();
        dispatchChange();
    }

}
