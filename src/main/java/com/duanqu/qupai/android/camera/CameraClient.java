/*
 * Drives a camera preview pipeline: it opens a device through CameraManager, builds a capture
 * session whose outputs depend on the mode bit flags, and reports lifecycle changes to a Callback
 * and errors to an ErrorListener. Opening is asynchronous: setCameraID tears down any session and
 * device, then opens through a DeviceOpenCallback. onDeviceOpened picks the preview size, computes
 * crops and the display matrix in fillConfiguration, and calls createCaptureSessionIfPossible,
 * whose SessionLoader later delivers onSessionConfigured. Pending loaders are cancelled rather
 * than awaited, so a late result closes the device or session it brings. Call setContentSize and
 * setFakeFrameRate before setMode, and set mode and display rotation before startPreview, because
 * those values are read when the recorder is built, the device opens and the session is created.
 */
package com.duanqu.qupai.android.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.manager.CameraManager;
import com.duanqu.qupai.android.camera.output.egl.QpEglSurface;
import com.duanqu.qupai.config.CameraConfig;
import com.duanqu.qupai.config.ConfigKey;
import com.duanqu.qupai.face.detect.DetectSource;
import com.duanqu.qupai.media.PacketRecorder;
import com.duanqu.qupai.media.VideoSource;
import com.duanqu.qupai.render.RendererCallback;
import com.duanqu.qupai.utils.Asserts;

import java.util.ArrayList;
import java.util.List;

public class CameraClient {

    /**
     * Bit flags combined into mMode; createCaptureSessionIfPossible tests them. MODE_SURFACE needs
     * a SurfaceHolder, MODE_MEDIACODEC needs a renderer callback and the recorder made in setMode,
     * and MODE_BUFFER creates a VideoSource output.
     */
    public static final int MODE_SURFACE            = 0x01;
    public static final int MODE_GLSURFACE          = 0x02;
    public static final int MODE_BUFFER             = 0x04;
    public static final int MODE_MEDIACODEC         = 0x08;

    /**
     * Fixed-point zoom unit where 100 means 1.0x; targetZoom and the entries of getZoomRatioList
     * use it, so a ratio of 1.5 becomes 150.
     */
    public static final int ZOOM_SCALE = 100;

    private static final String TAG = "CameraClient";

    public interface ErrorListener{
        public void onError(CameraClient camera,int errorCode);
    }

    public interface Callback {

        /**
         * The device has been opened.
         */
        void onDeviceAttach(CameraClient camera);

        /**
         * The device has been closed.
         */
        void onDeviceDetach(CameraClient camera);

        /**
         * The session is configured and ready.
         */
        void onSessionAttach(CameraClient camera);

        /**
         * The session has been closed.
         */
        void onSessionDetach(CameraClient camera);

        /**
         * The capture request has been updated.
         */
        void onCaptureUpdate(CameraClient camera);
    }

    /**
     * Receives the async open result for one camera id; after cancel(), a late opened or failed
     * device is closed at once, so a superseded open never becomes _CameraDevice.
     */
    private class DeviceOpenCallback implements CameraDevice.StateListener {

        /**
         * Read by getCameraID while the open is still pending.
         */
        public final int id;
        private boolean _Canceled;

        public DeviceOpenCallback(int cameraID) {
            id = cameraID;
        }

        public void cancel(){
            _Canceled = true;
        }

        @Override
        public void onError(CameraDevice cam, int error) {
            if(_Canceled){
                cam.close();
                return;
            }
            onDeviceError(cam);
        }

        @Override
        public void onOpened(CameraDevice cam) {
            if(_Canceled){
                cam.close();
                return;
            }
            onDeviceOpened(cam);
        }
    }

    /**
     * Receives the async session setup; once cancelled, a configured session is closed and a
     * failure is ignored, so a session built for a replaced device never reaches the client.
     */
    private class SessionLoader extends CameraCaptureSession.StateCallback{
        private boolean _Cancelled;

        public void cancel() {
            _Cancelled  = true;
        }

        @Override public void onConfigureFailed(CameraCaptureSession session) {
            if(!_Cancelled){
                // Clearing the loader lets createCaptureSessionIfPossible try again later.
                _SessionLoader = null;
                onConfigureFailure();
            }
        }

        @Override public void onConfigured(CameraCaptureSession session) {
            if(_Cancelled){
                session.close();
                return;
            }
            onSessionConfigured(session);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // options
    ////////////////////////////////////////////////////////////////////////////////

    private int _CameraID;

    /**
     * Holds preview size, frame rate and orientation; a clone is passed when a session is created.
     */
    private final CaptureConfig    _Config;

    private int mMode                           = MODE_GLSURFACE | MODE_BUFFER;

    private int mFakeFramerate;
    private int mCompressFactor;
    private SurfaceHolder mHolder;

    /**
     * EGL outputs kept across sessions; onSessionConfigured adds every one to each new session.
     */
    private ArrayList
            <QpEglSurface> mOutputSurfaces       = new ArrayList<QpEglSurface>();
    private RendererCallback mRendererCallback  = null;
    private PacketRecorder mRecorder            = null;
    /**
     * Buffer count handed to each new VideoSource.
     */
    private int mReleasableBufferCount          = 10;

    ////////////////////////////////////////////////////////////////////////////////
    // status
    ////////////////////////////////////////////////////////////////////////////////

    private final int Status_None               = 0;
    /**
     * mStatus is OnPreview from the moment an open is requested until stopPreview or a device
     * error; setCameraID uses it to skip reopening the same camera.
     */
    private final int Status_OnPreview          = 1;

    private int mStatus                         = Status_None;

    private int _DisplayRotation;
    private ErrorListener _OnErrorListener;

    /**
     * Shared request; commitCaptureRequest flushes its pending surface lists and sends a clone to
     * the session.
     */
    private final CaptureRequest                        _CaptureRequest;
    /**
     * Non-null while an open is pending; _SessionLoader is non-null while a session is being
     * configured, and nextCamera refuses to switch while either is set.
     */
    private DeviceOpenCallback                          _Loader;
    private SessionLoader                               _SessionLoader;

    private CameraDevice                                _CameraDevice;
    private CameraCaptureSession                        _CameraCaptureSession;

    private AutoFocusCallback _AutoFocusCallback;
    /**
     * targetZoom is in ZOOM_SCALE units; zoomRatio is the supported ratio actually chosen, as a
     * float.
     */
    public  int                                         targetZoom;
    public  float zoomRatio;
    private com.duanqu.qupai.android.camera.CameraCharacteristics _Chara;

    private int _ContentWidth;
    private int _ContentHeight;

    /**
     * Maps rectangles between screen, original preview and preview-data coordinates.
     */
    private final Transform _Transform;


    private Callback      _Callback;
    private VideoSource _PreviewSource;
    private DetectSource    _DetectSource;

    ////////////////////////////////////////////////////////////////////////////////
    // misc
    ////////////////////////////////////////////////////////////////////////////////

    private final RectF _PreviewDataCrop = new RectF();
    /**
     * Crop in content space; _PreviewDataCrop is the same area mapped into preview data. Both are
     * refilled by fillConfiguration and handed by reference to the recorder and VideoSource.
     */
    private final Rect _PreviewDisplayCrop;
    /**
     * Refilled from _Transform in fillConfiguration and shared with the recorder and VideoSource.
     */
    private final Matrix _DisplayMatrix = new Matrix();

    /**
     * Scratch objects reused by focus calls; _FocusRect holds the area sent to the session's
     * autoFocus.
     */
    private final RectF _FocusAreaF = new RectF();
    private final Rect _FocusRect = new Rect();

    private final CameraManager _CameraManager = new CameraManager();

    /**
     * Defaults to 480x480 content at 30 fps; the recording hint is read from CameraConfig once,
     * here.
     */
    public CameraClient() {
        _PreviewDisplayCrop = new Rect();
        _Config = new CaptureConfig();
        _CaptureRequest = new CaptureRequest();
        targetZoom = ZOOM_SCALE;
        zoomRatio  = 1.0f;

        _ContentWidth  = 480;
        _ContentHeight = 480;
        _Transform = new Transform();

        _Config.previewFrameRate = 30;

        _Config.recording = CameraConfig.getBoolean(ConfigKey.CAMERA_RECORDING_HINT);
    }

    /**
     * Does nothing without a session; queued surface additions and removals are applied, then
     * cleared so each is applied once, before a clone of the request is sent.
     */
    private void commitCaptureRequest(){
        if(_CameraCaptureSession != null) {

            if(!_CaptureRequest.mQpEglSurfaceList.isEmpty()){
                for (QpEglSurface surface:_CaptureRequest.mQpEglSurfaceList)
                    _CameraCaptureSession.addQpEglSurface(surface);

                _CaptureRequest.mQpEglSurfaceList.clear();
            }

            if(!_CaptureRequest.mQpEglSurfaceListRemoving.isEmpty()){
                for (QpEglSurface surface:_CaptureRequest.mQpEglSurfaceListRemoving)
                    _CameraCaptureSession.removeQpEglSurface(surface);

                _CaptureRequest.mQpEglSurfaceListRemoving.clear();
            }

            final CaptureRequest req = _CaptureRequest.clone();

            _CameraCaptureSession.setCaptureRequest(req);
        }
    }

    /**
     * Snaps targetZoom to the closest supported entry and stores its index. Example: list
     * {100,150,200,300}, target 170 gives gaps 70,20,30,130, so index 1 and zoomRatio 1.5. The
     * request is committed and listeners told only when the index changes.
     */
    private void commitZoom() {
        if(_Chara == null) {
            return;
        }

        if(_Chara.isZoomSupported()) {
            int[] zoomArr = _Chara.getZoomRatioList();
            // The last entry is taken as the largest supported ratio.
            int maxZoom = zoomArr[zoomArr.length - 1];
            int clampedZoom = Math.min(targetZoom, maxZoom);

            // Holds the smallest gap seen so far, seeded with maxZoom.
            int currZoom = maxZoom;
            int currIdx = 0;

            // pick the supported zoom ratio closest to the requested one
            for(int i = 0, n = zoomArr.length; i < n; ++i) {
                int gap = Math.abs(zoomArr[i] - clampedZoom);
                if(gap < currZoom) {
                    currZoom = gap;
                    currIdx = i;
                }
            }

            zoomRatio = (float)zoomArr[currIdx] / ZOOM_SCALE;
            if(currIdx != _CaptureRequest.zoom){
                _CaptureRequest.zoom = currIdx;

                commitCaptureRequest();
                dispatchCaptureUpdate();
            }
        }
    }

    /**
     * Returns early while a session exists or is being built, without a device, or when a required
     * input is missing; setupSurfaceHolder, onDeviceOpened and onSinkChange call it again, so the
     * session appears once the last prerequisite arrives.
     */
    private void createCaptureSessionIfPossible(){
        if (_CameraCaptureSession != null)
            return;

        if (this._SessionLoader != null)
            return;

        if(_CameraDevice == null) {
            return;
        }

        List<Object> outputs = new ArrayList<Object>();

        if ((mMode & MODE_SURFACE) != 0) {

            if(mHolder == null) return;

            outputs.add(mHolder);
        }

        if ((mMode & MODE_MEDIACODEC) != 0) {
            if(mRendererCallback == null) return;

            // The recorder shares the crop and matrix objects; preTranslate shifts its matrix by
            // the data crop's top-left corner. mRecorder exists only if setMode was called with
            // MODE_MEDIACODEC.
            mRecorder.getInputSurface().setCropRect(_PreviewDisplayCrop);
            mRecorder.setDisplayMatrix(_DisplayMatrix);
            mRecorder.getDisplayMatrix().preTranslate(_PreviewDataCrop.left, _PreviewDataCrop.top);
        }

        if((mMode & MODE_BUFFER) != 0){

            // A new VideoSource per session, sized to the chosen preview and sharing the crop and
            // matrix.
            _PreviewSource = new VideoSource(
                    _Config.previewWidth, _Config.previewHeight,
                    _PreviewDataCrop, _DisplayMatrix, mReleasableBufferCount);

            outputs.add(_PreviewSource);
        }

        // Setting the loader before the call blocks a second concurrent session creation.
        this._SessionLoader = new SessionLoader();
        _CameraDevice.createCaptureSession(
                outputs, _Config.clone(), this._SessionLoader, mRendererCallback, _PreviewDisplayCrop
        );
    }

    private void dispatchCaptureUpdate(){
        if(_Callback != null){
            _Callback.onCaptureUpdate(this);
        }
    }

    private void dispatchDeviceAttach(){
        if(_Callback != null){
            _Callback.onDeviceAttach(this);
        }
    }

    private void dispatchDeviceDetach(){
        if(_Callback != null){
            _Callback.onDeviceDetach(this);
        }
    }

    private void dispatchSessionAttach(){
        if(_Callback != null){
            _Callback.onSessionAttach(this);
        }
    }

    private void dispatchSessionDetach(){
        if(_Callback != null){
            _Callback.onSessionDetach(this);
        }
    }


    /**
     * Id of the open device, else of the pending open, else -1.
     */
    private int getCameraID(){
         if(_CameraDevice != null)    return _CameraDevice._Info.id;
        else if(_Loader != null)      return _Loader.id;
        else                         return -1;
    }

    /**
     * Degrees to rotate the preview for display; facing 1 is mirrored. Example: sensor 270,
     * display 90 gives (270+90)%360 = 0, then 0. Back camera with sensor 90 and display 0 gives
     * 90.
     */
    public static int getDisplayOrientation(int displayRotation, CameraCharacteristics characteristics) {
        int result;
        if (characteristics.getLensFacing() == 1) {
            result = (characteristics.getSensorOrientation() + displayRotation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (characteristics.getSensorOrientation() - displayRotation + 360) % 360;
        }

        return result;
    }

    /**
     * Reports through the error listener with the device id as the code.
     */
    private void onConfigureFailure(){
        if(_OnErrorListener != null){
            _OnErrorListener.onError(this, _CameraDevice.getID());
        }
    }

    /**
     * Closes the device and resets both loaders and status so a later startPreview opens again;
     * the listener receives the camera id. Also used when no preview size fits.
     */
    private void onDeviceError(CameraDevice cam){
        final int id = cam.getID();

        cam.close();

        this._Loader = null;
        this._SessionLoader  = null;
        this.mStatus = Status_None;

        if(_OnErrorListener != null){
            _OnErrorListener.onError(this, id);
        }
    }

    /**
     * Order matters: attach event, zoom reset to index 0 and 1.0x, orientation, preview size,
     * fillConfiguration, then session; the size chooser needs the orientation first.
     */
    private void onDeviceOpened(CameraDevice cam) {
        _Loader = null;
        _CameraDevice = cam;
        CameraCharacteristics info = cam._Info;
        _Chara  = info;

        dispatchDeviceAttach();

        _CaptureRequest.zoom = 0;
        targetZoom = ZOOM_SCALE;
        zoomRatio = 1.0f;

        _Config.displayOrientation = getDisplayOrientation(_DisplayRotation, info);

        // A zero width or height means no fixed preview size, so one is chosen from the content
        // size and orientation.
        if(info.getPreviewSize().width == 0 || info.getPreviewSize().height == 0) {
            boolean deduct = CameraConfig.getBoolean(ConfigKey.CAMERA_ASPECT_RATIO_DEDUCTION);
            PreviewSize best = new PreviewSizeChooser(deduct).choose(info, _ContentWidth, _ContentHeight, _Config.displayOrientation);

            if(best == null){
                this.onDeviceError(cam);
                return;
            }

            _Config.previewWidth  = best.width;
            _Config.previewHeight = best.height;
        } else {
            _Config.previewWidth  = info.getPreviewSize().width;
            _Config.previewHeight = info.getPreviewSize().height;
        }

        this.fillConfiguration(_Config);

        _CameraDevice = cam;

        this.createCaptureSessionIfPossible();
    }

    /**
     * Re-adds every stored EGL surface, so surfaces added while no session existed get attached
     * now.
     */
    private void onSessionConfigured(CameraCaptureSession session) {
        Asserts.assertNull(_CameraCaptureSession);
        this._SessionLoader = null;
        _CameraCaptureSession = session;

        _CameraCaptureSession.setAutoFocusCallback(_AutoFocusCallback);

        for (QpEglSurface surface:mOutputSurfaces)
            _CameraCaptureSession.addQpEglSurface(surface);

        this.dispatchSessionAttach();
    }

    /**
     * Tears down in order session loader, session, device loader and device, dispatching detach
     * events, then opens cam or, for a negative id, stays idle. Asking for the camera already
     * previewing is a no-op.
     */
    private void setCameraID(int cam) {
        if(this.mStatus == Status_OnPreview && getCameraID() == cam) return;

        if (_SessionLoader != null) {
            _SessionLoader.cancel();
            _SessionLoader = null;
        }

        if (_CameraCaptureSession != null) {
            _CameraCaptureSession.close();
            _CameraCaptureSession = null;
            dispatchSessionDetach();
        }

        if (_Loader != null) {
            _Loader.cancel();
            _Loader = null;
        }

        if (_CameraDevice != null) {
            _CameraDevice.close();
            _CameraDevice = null;
            dispatchDeviceDetach();
        }

        // Dropped because each session builds its own VideoSource.
        this._PreviewSource = null;

        if(cam < 0){
            this.mStatus = Status_None;
        }
        else{
            this.mStatus = Status_OnPreview;

            _Loader = new DeviceOpenCallback(cam);
            _CameraManager.openCamera(cam, _Loader);
        }
    }

    /**
     * Each holder may be added once, and its size must equal the content size unless either
     * content dimension is zero. The surface joins the live session now, or the next one in
     * onSessionConfigured.
     */
    public void addSurface(SurfaceHolder holder,int width,int height) {
        if((_ContentWidth != 0 && _ContentHeight != 0)
                && (_ContentWidth != width || _ContentHeight != height))
            throw new RuntimeException("Surface resolution must match content resolution now!" +
                    " Patch welcomed!");

        for(QpEglSurface eglSurface:mOutputSurfaces){
            if(eglSurface.getSurfaceHolder() == holder)
                throw new RuntimeException("The surface has been added!");
        }

        QpEglSurface eglSurface = new QpEglSurface(holder,width,height);

        mOutputSurfaces.add(eglSurface);

        if (_CameraCaptureSession != null)
            _CameraCaptureSession.addQpEglSurface(eglSurface);
    }


    /**
     * Builds a 100x100 box centered on the touch and clamped to content bounds. Example: touch
     * (20,300) in 480x480 gives (0,250,70,350). Returns false without a session.
     */
    public boolean autoFocus(float screenX, float screenY) {

        if (_CameraCaptureSession == null)
            return false;

        final int z = 50;

        final float l = Math.max(0, screenX - z);
        final float t = Math.max(0, screenY - z);
        final float r = Math.min(_ContentWidth, screenX + z);
        final float b = Math.min(_ContentHeight, screenY + z);

        Log.v(CameraClient.TAG,
                String.format("screen focus-area: (%4.0f %4.0f, %4.0f %4.0f)",
                        l, t, r, b));

        setScreenFocusArea(l, t, r, b);
        _CameraCaptureSession.autoFocus(_FocusRect);

        return true;
    }

    protected void fillConfiguration(CaptureConfig data){

        // The crop shrinks only when the content's short side exceeds the preview's short side.
        // The cross-multiplied test compares aspect ratios without division. Example: content
        // 720x720, preview 640x480 gives 720*480 = 345600 against 720*640 = 460800, so the crop is
        // horizontal: 480*720/720 = 480 (integer division) by 480. With content 480x480 and
        // preview 640x480 the short sides are equal, so the crop is 480x480.
        if(Math.min(_ContentWidth, _ContentHeight) > Math.min(_Config.previewWidth, _Config.previewHeight)){
            if(_ContentWidth * _Config.previewHeight > _ContentHeight * _Config.previewWidth){
                // crop vertically
                _PreviewDisplayCrop.set(
                        0, 0, _Config.previewWidth
                        , _Config.previewWidth * _ContentHeight / _ContentWidth);
            }
            else {
                // crop horizontally
                _PreviewDisplayCrop.set(
                        0, 0, _Config.previewHeight * _ContentWidth / _ContentHeight
                        , _Config.previewHeight);
            }
        }
        else{
            _PreviewDisplayCrop.set(
                    0, 0, _ContentWidth, _ContentHeight);
        }

        // The transform needs characteristics, orientation and preview size before update; callers
        // must have set _Chara and the preview size first.
        _Transform.setCameraInfo(_Chara);
        _Transform.setPreviewDisplayRotation(data.displayOrientation);
        _Transform.setPreviewSize(data.previewWidth, data.previewHeight);

        // cropper type depends on whether the MediaCodec output is in use
        _Transform.update((mMode & MODE_MEDIACODEC) != 0 ? 2 : 1);

        // The data crop starts as the display crop and is mapped into preview-data coordinates.
        _PreviewDataCrop.set(_PreviewDisplayCrop);
        _Transform.mapScreenToPreviewData(_PreviewDataCrop);
        _Transform.getDisplayMatrix(_DisplayMatrix);
    }

    /**
     * Returns the live config object used for the next session.
     */
    public CaptureConfig get(){
        return _Config;
    }

    public CameraCharacteristics getCharacteristics(){
        return _Chara;
    }

    public int getContentHeight() {
        return this._ContentHeight;
    }

    public int getContentWidth() {
        return this._ContentWidth;
    }

    public DetectSource getDetectSource() {
        return _DetectSource;
    }

    /**
     * Returns the live rectangle also shared with the recorder and session.
     */
    public Rect getPreviewDisplayCrop() {
        return _PreviewDisplayCrop;
    }

    protected int getPreviewHeight() {
        return _Transform.getPreviewHeight();
    }

    protected int getPreviewWidth() {
        return _Transform.getPreviewWidth();
    }

    public PacketRecorder getRecorder() {
        return mRecorder;
    }

    public VideoSource getSource() {
        return _PreviewSource;
    }

    public boolean hasSession() {
        return _CameraCaptureSession != null;
    }

    /**
     * Compares the stored id with the id findByFacing returns for facing 1.
     */
    public boolean isFrontCamera() {
        return _CameraID == _CameraManager.findByFacing(1);
    }

    /**
     * True only when the device lists flash modes and the current mode is torch; reads the
     * Camera.Parameters of the session's camera.
     */
    public boolean isLightOn(){
        if(this._CameraCaptureSession == null){
            return false;
        }

        Camera camera = _CameraCaptureSession._Camera;
        Camera.Parameters params = camera.getParameters();
        if(params == null){
            return false;
        }

        List<String> flashModes = params.getSupportedFlashModes();
        String flashMode = params.getFlashMode();

        if(flashModes != null &&
                Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)){
            return true;
        }

        return false;
    }


    /**
     * Ignored while an open or a session is pending. Cycles ids modulo the count: with 3 cameras,
     * id 2 becomes 0. With one camera the id stays 0 and setCameraID skips the reopen.
     */
    public void nextCamera() {

        if (_Loader != null) {
            return;
        }
        if (_SessionLoader != null) {
            return;
        }

        int cameraCount = _CameraManager.getCameraCount();
        if(cameraCount == 0){
            Log.e(TAG, "camera count is zero");
            return;
        }

        _CameraID   = (_CameraID + 1) % cameraCount;
        this.setCameraID(_CameraID);
    }

    /**
     * Releases only the recorder; stopPreview is what closes the camera.
     */
    public void onDestroy(){
        if(mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Rebuilds the session from current mode and outputs: closes the live one, then creates a new
     * one if a device is open.
     */
    public void onSinkChange(final PreviewSink sink) {
        if(_CameraCaptureSession != null){
            _CameraCaptureSession.close();
            _CameraCaptureSession = null;
            dispatchSessionDetach();
        }

        createCaptureSessionIfPossible();
    }

    /**
     * Removes the holder's surface from the session and list; the break right after removal keeps
     * the loop from continuing over the modified list. Throws if the holder was never added.
     */
    public void removeSurface(SurfaceHolder holder) {
        boolean suc = false;
        for(QpEglSurface eglSurface:mOutputSurfaces) {
            if(eglSurface.getSurfaceHolder() != holder)
                continue;

            if (_CameraCaptureSession != null) {
                _CameraCaptureSession.removeQpEglSurface(eglSurface);
            }

            mOutputSurfaces.remove(eglSurface);

            suc = true;
            break;
        }

        if (!suc)
            throw new RuntimeException("The surface has been added!");
    }

    public void setAutoFocusCallback(AutoFocusCallback cb) {
        _AutoFocusCallback = cb;
    }

    public void setCallback(Callback callback) {
        _Callback = callback;
    }

    /**
     * Only records the id, used on the next startPreview; an unknown facing is logged and the
     * previous id kept.
     */
    public void setCameraFacing(int lens_facing) {
        int id = _CameraManager.findByFacing(lens_facing);
        if(id < 0) {
            Log.e(TAG, "no camera with facing "+lens_facing);
        }
        else {
            _CameraID = id;
        }
    }

    /**
     * Read by onDeviceOpened, fillConfiguration, addSurface, setMode and autoFocus, so set it
     * before those run.
     */
    public void setContentSize(int w, int h) {
        this._ContentWidth = w;
        this._ContentHeight = h;
    }

    public void setDisplayRotation(int rotation){
        _DisplayRotation = rotation;
    }

    /**
     * Read only when setMode builds the recorder.
     */
    public void setFakeFrameRate(int fakeFrameRate, int compressFactor) {
        this.mFakeFramerate     = fakeFrameRate;
        this.mCompressFactor    = compressFactor;
    }

    /**
     * Maps a preview-pixel rectangle into a space centered on the preview where its edges fall at
     * -1000 and 1000. Example: preview 640x480, left 160 gives (160-320)/320*1000 = -500.
     */
    public void setFocusArea(RectF region)
    {
        int w2  = this.getPreviewWidth() / 2;
        int h2  = this.getPreviewHeight() / 2;

        _FocusRect.left   = (int)((region.left - w2)/w2 * 1000f);
        _FocusRect.right  = (int)((region.right - w2)/w2 * 1000f);
        _FocusRect.top    = (int)((region.top - h2)/h2 * 1000f);
        _FocusRect.bottom = (int)((region.bottom - h2)/h2 * 1000f);
    }

    /**
     * With MODE_MEDIACODEC, any existing recorder is released and replaced by one sized to the
     * content at 30 fps using the current fake frame rate and compression factor. The flags
     * themselves take effect when the next session is built.
     */
    public void setMode(int flag) {
        this.mMode  = flag;

        if((mMode & MODE_MEDIACODEC) != 0){
            if(mRecorder != null) {
                mRecorder.release();
            }
            mRecorder = new PacketRecorder(
                    _ContentWidth, _ContentHeight,
                    30 ,
                    mFakeFramerate,
                    mCompressFactor);
        }
    }

    public void setOnErrorListener(ErrorListener listener) {
        this._OnErrorListener = listener;
    }

    public void setReleasableBufferCount(int cnt)
    {
        this.mReleasableBufferCount = cnt;
    }

    /**
     * Also applied to a live session; MODE_MEDIACODEC session creation waits until this is set.
     */
    public void setRendererCallback(RendererCallback callback) {
        this.mRendererCallback    = callback;

        if(_CameraCaptureSession != null){
            _CameraCaptureSession.setRenderer(callback);
        }
    }

    /**
     * Sets focus area according to screen coordinate position.
     * @param l
     * @param t
     * @param r
     * @param b
     */
    public final void setScreenFocusArea(float l, float t, float r, float b) {

        // Screen coordinates are mapped to the original preview, then to focus space.
        _FocusAreaF.set(l, t, r, b);
        _Transform.mapScreenToOriginalPreview(_FocusAreaF);
        setFocusArea(_FocusAreaF);
    }

    /**
     * Absolute zoom: ratio 2.0 becomes 200, which commitZoom snaps to a supported entry.
     */
    public void setZoom(float ratio) {
        targetZoom = (int) (ZOOM_SCALE * ratio);
        commitZoom();
    }

    /**
     * May create the session at once if a device is already open.
     */
    public void setupSurfaceHolder(SurfaceHolder holder) {
        this.mHolder        = holder;
        createCaptureSessionIfPossible();
    }

    /**
     * Opens the stored camera id, or does nothing if it is already previewing.
     */
    public void startPreview() {
        setCameraID(_CameraID);
    }

    /**
     * A negative id closes everything and leaves the client idle.
     */
    public void stopPreview() {
        setCameraID(-1);
    }


    //  flash
    public void turnLight(){
        // Toggles the flash: off goes to torch, any other mode goes to off. No-op without a
        // session, parameters or a flash-mode list.
        if(this._CameraCaptureSession == null){
            return;
        }

        Camera camera = _CameraCaptureSession._Camera;
        Camera.Parameters params = camera.getParameters();
        if(params == null){
            return;
        }

        List<String> flashModes = params.getSupportedFlashModes();
        String flashMode = params.getFlashMode();

        if(flashModes == null){
            return ;
        }

        if(Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)){
            turnLightOn(flashMode, flashModes, params);
        }else{
            turnLightOff(flashMode, flashModes, params);
        }
    }

    /**
     * Writes the parameters back to the session's camera only when the mode is not already off and
     * off is supported; otherwise logs.
     */
    public void turnLightOff(String flashMode, List<String> flashModes,
                             Camera.Parameters params) {


        if(!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)){
            if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)){
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                _CameraCaptureSession._Camera.setParameters(params);
            }else{
                Log.e(TAG, "FLASH_MODE_OFF not supported");
            }
        }
    }

    /**
     * Switches to torch only when it is supported; otherwise the mode stays as it was.
     */
    public void turnLightOn(String flashMode, List<String> flashModes,
                            Camera.Parameters params) {

        if(!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)){
            if(flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                _CameraCaptureSession._Camera.setParameters(params);
            }
        }
    }

    /**
     * Relative zoom: multiplies the target and never goes below 100. Example: 150 times 0.5 is 75,
     * raised to 100; 200 times 1.2 is 240, which commitZoom snaps to a supported entry.
     */
    public void zoom(float ratio) {
        targetZoom = Math.max( (int)(targetZoom * ratio), ZOOM_SCALE);
        commitZoom();
    }
}
