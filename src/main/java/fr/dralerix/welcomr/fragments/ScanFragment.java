/*
 * Drives a QR-code scan screen through several content views, of which showState keeps at most one
 * visible and whose exit callback it holds until the next state change or onPause. onStart checks
 * the camera permission and either builds a camera source with startCamera or asks for the
 * permission, and onRequestPermissionsResult finishes that request. onResume then registers the
 * session observer, refreshes the user names and either handles a pending code or starts the
 * scanner preview. A scanned or typed code is parsed into an AccessToken whose source value picks
 * the fetch, register or open-session state. The register and open clicks pass that token to the
 * connection's session, and showResult is the shared end state; the helper callbacks and listeners
 * are all constructed with this fragment.
 */
package fr.dralerix.welcomr.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.utils.camera.CameraSourcePreview;
import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

import java.io.IOException;

import unnamed.AccessToken;
import unnamed.ApiAvailability;
import unnamed.BaseFragment;
import unnamed.Callback;
import unnamed.CameraSource;
import unnamed.DetectorHandle;
import unnamed.DeviceConnection;
import unnamed.DeviceSession;
import unnamed.QrCodeGraphic;
import unnamed.QrCodeTrackerFactory;
import unnamed.FragmentHost;
import unnamed.FrameDetector;
import unnamed.FrameProcessor;
import unnamed.ScanActionClickListener;
import unnamed.ScanCameraStateCallback;
import unnamed.ScanClickListener;
import unnamed.ScanCompleteCallback;
import unnamed.ScanHideInvalidCodeRunnable;
import unnamed.ScanOpenSessionCallback;
import unnamed.ScanRegisterCallback;
import unnamed.ScanQrCodeCallback;
import unnamed.ScanFetchCallback;
import unnamed.ScanSwitchClickListener;
import unnamed.SnackbarQueue;
import unnamed.ValueListener;

public class ScanFragment extends BaseFragment {

    @BindView(R.id.contentAccount)
    View contentAccount;
    @BindView(R.id.contentFetchAccess)
    View contentFetchAccess;
    @BindView(R.id.contentOpenSession)
    View contentOpenSession;
    @BindView(R.id.contentRegisterAccount)
    View contentRegisterAccount;
    @BindView(R.id.contentResult)
    View contentResult;
    @BindView(R.id.contentScan)
    View contentScan;
    @BindView(R.id.openConfirm)
    View openConfirm;
    @BindView(R.id.registerConfirm)
    View registerConfirm;
    @BindView(R.id.validQrCode)
    View validQrCode;
    @BindView(R.id.arrowBack)
    ImageView arrowBack;
    @BindView(R.id.editLink)
    EditText editLink;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.codeNotValid)
    public TextView codeNotValid;
    @BindView(R.id.contentNoCamera)
    public View contentNoCamera;
    @BindView(R.id.openUserName)
    TextView openUserName;
    @BindView(R.id.registerUserName)
    TextView registerUserName;
    @BindView(R.id.scanUserName)
    TextView scanUserName;
    @BindView(R.id.mPreview)
    public CameraSourcePreview mPreview;
    @BindView(R.id.faceOverlay)
    GraphicOverlay<QrCodeGraphic> mGraphicOverlay;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.msgTop)
    TextView msgTop;
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.value)
    TextView value;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.welcome)
    TextView welcome;

    /**
     * One-element array that startScanner resets to false on each run; being final and public,
     * every holder of the array sees the same flag.
     */
    public final boolean[] busy = { false };

    /**
     * Id of the content view showState last showed; isScanState compares it with contentScan.
     */
    private int stateId;
    /**
     * Run and replaced by the next showState, and run and cleared by onPause, so a state's exit
     * callback fires once when it is left.
     */
    private Callback stateExitCallback = null;
    /**
     * Set only while a camera permission request waits for its answer; onRequestPermissionsResult
     * passes it the outcome and clears it, and onStart sends no second request while it is set.
     */
    private ValueListener<Boolean> permissionCallback;
    /**
     * Taken from the host activity in createView; onResume, startScanner and the click handlers
     * dereference it, so they need createView to have run first.
     */
    public DeviceConnection connection = null;
    /**
     * Built by startCamera; null when the detector is not operational or after the preview failed
     * to start with it.
     */
    private CameraSource cameraSource = null;
    /**
     * Posts the delayed runnable of showInvalidCode.
     */
    private Handler handler = new Handler();

    /**
     * Raw code text for the next processPendingCode, which clears it; startScanner clears it too.
     */
    public String pendingCode = null;
    /**
     * Parsed token read by handleScannedCode and both confirm clicks; startScanner resets it to
     * null.
     */
    public AccessToken scannedCode = null;
    /**
     * The session observer; one instance, so onPause removes the one onResume added.
     */
    private final DeviceSession.AuthChangeListener userInfoObserver = this::updateUserInfo;

    /**
     * Starting stateId at contentInvisible makes createView's showState(contentInvisible) return
     * early on a first view, leaving visibilities as the layout inflates them.
     */
    public ScanFragment() {
        busy[0] = false;
        stateId = R.id.contentInvisible;
    }

    public static ScanFragment create() {
        return new ScanFragment();
    }

    // Shows only the content view of the given state.
    private void showState(int viewId, View.OnClickListener backClickListener, Callback exitCallback) {
        // Asking for the current state again changes nothing: the exit callback is not run and the
        // back arrow keeps its listener.
        if (stateId == viewId) {
            return;
        }
        // The previous state's exit callback runs before the new one is stored, so leaving a state
        // fires its callback exactly once.
        if (stateExitCallback != null) {
            stateExitCallback.onComplete();
        }
        stateExitCallback = exitCallback;

        // A null back listener both hides the arrow and clears its click listener.
        arrowBack.setVisibility(backClickListener != null ? View.VISIBLE : View.GONE);
        arrowBack.setOnClickListener(backClickListener);

        // contentInvisible matches none of these five views, so showing it hides them all.
        contentScan.setVisibility(R.id.contentScan == viewId ? View.VISIBLE : View.GONE);
        contentFetchAccess.setVisibility(R.id.contentFetchAccess == viewId ? View.VISIBLE : View.GONE);
        contentRegisterAccount.setVisibility(R.id.contentRegisterAccount == viewId ? View.VISIBLE : View.GONE);
        contentOpenSession.setVisibility(R.id.contentOpenSession == viewId ? View.VISIBLE : View.GONE);
        contentResult.setVisibility(R.id.contentResult == viewId ? View.VISIBLE : View.GONE);
        stateId = viewId;
    }

    /**
     * Builds the detector, its tracker processor and a configured camera source, storing the
     * source in cameraSource and returning true. It returns false with cameraSource null when the
     * detector handle is not operational. It does not start the preview; startScanner hands the
     * source to mPreview.
     */
    private boolean startCamera() {
        // The source of an earlier start is released first, unless the preview runs it.
        if (cameraSource != null && cameraSource != mPreview.cameraSource)
            cameraSource.release();

        FrameDetector.Builder detectorBuilder = new FrameDetector.Builder(getContext());
        detectorBuilder.options.formats = 256;
        DetectorHandle detectorHandle = new DetectorHandle(detectorBuilder.context, detectorBuilder.options);
        FrameDetector frameDetector = new FrameDetector(detectorHandle);

        // Each tracked code is reported to a ScanQrCodeCallback built with this fragment, and the
        // factory also receives the graphic overlay.
        QrCodeTrackerFactory trackerFactory = new QrCodeTrackerFactory(mGraphicOverlay,
                new ScanQrCodeCallback(this));

        FrameProcessor processor = new FrameProcessor.Builder<>(trackerFactory).processor;
        // The processor is swapped under the detector's lock, and any processor it held before is
        // released first.
        synchronized (frameDetector.lock) {
            if (frameDetector.processor != null) {
                frameDetector.processor.release();
            }
            frameDetector.processor = processor;
        }

        if (!frameDetector.handle.isOperational()) {
            // The detector is not usable: report low storage or missing dependencies.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver returns the current sticky broadcast for the
            // filter, so a non-null result means storage is low.
            boolean storageLow = getContext().registerReceiver(null, lowStorageFilter) != null;

            if (storageLow) {
                SnackbarQueue.INSTANCE.enqueue(getString(R.string.no_storage));
                getString(R.string.no_storage);
            } else {
                SnackbarQueue.INSTANCE.enqueue(getString(R.string.face_detector_dependencies));
                getString(R.string.face_detector_dependencies);
            }
            cameraSource = null;
            return false;
        }

        // Applies facing, preview width and height, frame rate, continuous-picture focus and flash
        // mode to the builder's source, then attaches a frame-processing runnable wrapping the
        // detector.
        CameraSource.Builder sourceBuilder = new CameraSource.Builder(getContext(), frameDetector);
        CameraSource.applyFacing(sourceBuilder.cameraSource);
        CameraSource.applyPreviewWidth(sourceBuilder.cameraSource);
        CameraSource.applyPreviewHeight(sourceBuilder.cameraSource);
        CameraSource.applyFps(sourceBuilder.cameraSource);
        CameraSource.setFocusMode(sourceBuilder.cameraSource, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        CameraSource.applyFlashMode(sourceBuilder.cameraSource);
        CameraSource.setFrameProcessor(sourceBuilder.cameraSource,
                sourceBuilder.cameraSource.new FrameProcessingRunnable(sourceBuilder.detector));
        cameraSource = sourceBuilder.cameraSource;
        return true;
    }

    /**
     * Needs connection, which onCreateView sets. An open session shows its user name in three
     * views; a closed one clears them and shows the no-access banner.
     */
    public void updateUserInfo() {
        DeviceSession session = connection.getSession();
        new StringBuilder("User registered: ").append(session.isOpen());
        // Besides the names, the welcome banner switches text and colour between welcome on blue
        // and no access on red, and msgTop switches its prompt.
        if (session.isOpen()) {
            scanUserName.setText(session.getUserName());
            contentAccount.setVisibility(View.VISIBLE);
            openUserName.setText(session.getUserName());
            welcome.setText(getString(R.string.welcome));
            welcome.setBackgroundResource(R.color.gblue);
            registerUserName.setText(session.getUserName());
            registerUserName.setVisibility(View.VISIBLE);
            msgTop.setText(getString(R.string.info_no_code));
        } else {
            scanUserName.setText("");
            contentAccount.setVisibility(View.GONE);
            openUserName.setText("");
            welcome.setText(getString(R.string.no_access));
            welcome.setBackgroundResource(R.color.gred);
            registerUserName.setText("");
            registerUserName.setVisibility(View.GONE);
            msgTop.setText(getString(R.string.scan_code));
        }
    }

    /**
     * Resets the scan fields, starts the preview with cameraSource when there is one, then
     * switches to the scan state.
     */
    public void startScanner() {
        pendingCode = null;
        scannedCode = null;
        busy[0] = false;
        final int code = ApiAvailability.getInstance().isServiceAvailable(getContext());
        // Any non-zero availability result shows an error dialog, but the method goes on with the
        // preview either way.
        if (code != 0) {
            Dialog dlg = ApiAvailability.getInstance()
                    .getErrorDialog(getActivity(), code, 9001, null);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                CameraSourcePreview preview = mPreview;
                CameraSource source = cameraSource;
                // The overlay is handed to the preview before the source is swapped in.
                preview.graphicOverlay = mGraphicOverlay;
                if (source == null) {
                    preview.stop();
                }
                // The source the preview ran before is released once another one replaces it.
                if (preview.cameraSource != null && preview.cameraSource != source)
                    preview.cameraSource.release();
                preview.cameraSource = source;
                if (preview.cameraSource != null) {
                    // startRequested is set before start() is called on the preview.
                    preview.startRequested = true;
                    preview.start();
                }
            } catch (IOException | SecurityException e) {
                // On an IO or security failure the source is released and dropped, so later
                // startScanner calls skip the preview until startCamera builds a new one.
                cameraSource.release();
                cameraSource = null;
            }
        }

        // The back arrow shows only when the registry has no operations; the ScanCompleteCallback
        // fires when the scan state is left.
        showState(R.id.contentScan,
                connection.getRegistry().getOperations().isEmpty() ?
                        new ScanClickListener(this) : null,
                new ScanCompleteCallback(this));
    }

    /**
     * Routes on scannedCode.source, which must be non-null: 0 shows the fetch view and asks the
     * registry for the operation, 1 the register view, and 2 the open-session view, or an error
     * result when no session is open. Any other value only queues an unsupported-code message and
     * stays in the current state.
     */
    public void handleScannedCode() {
        switch (scannedCode.source) {
            case 0:
                showState(R.id.contentFetchAccess, null, null);
                connection.getRegistry().fetchOperation(scannedCode,
                        new ScanFetchCallback(this));
                break;
            case 1:
                // Re-enabled here because registerClick disables it on each tap.
                registerConfirm.setEnabled(true);
                showState(R.id.contentRegisterAccount,
                        new ScanSwitchClickListener(this), null);
                break;
            case 2:
                if (!connection.getSession().isOpen()) {
                    showResult(false, getString(R.string.session_closed), "");
                    return;
                }
                // Re-enabled here because openConfirmClick disables it on each tap.
                openConfirm.setEnabled(true);
                showState(R.id.contentOpenSession,
                        new ScanSwitchClickListener(this), null);
                break;
            default:
                SnackbarQueue.INSTANCE.enqueue(getString(R.string.unsupported_qrcode));
                break;
        }
    }

    /**
     * Called from onResume. With a pending code it parses and clears the code: source 3 ends in an
     * invalid-code result, and any other source goes to handleScannedCode. Without a pending code
     * it starts the scanner.
     */
    public void processPendingCode() {
        if (this.pendingCode != null) {
            scannedCode = AccessToken.parse(pendingCode);

            String.format("QRCode %s %svalid", pendingCode,
                    (scannedCode.source == 3 ? "not " : ""));

            pendingCode = null;
            if (scannedCode.source == 3) {
                this.showResult(false, getString(R.string.invalid_qrcode), "");
                return;
            }
            handleScannedCode();

        } else {
            this.startScanner();
        }
    }

    /**
     * Shows the invalid-code label; the runnable posted on handler runs 850 ms later.
     */
    public void showInvalidCode() {
        codeNotValid.setVisibility(View.VISIBLE);
        handler.postDelayed(new ScanHideInvalidCodeRunnable(this), 850);
    }

    /**
     * With no operations in the registry it runs the back action instead of starting a new scan.
     */
    public void retryScanIfAccounts() {
        if (connection.getRegistry().getOperations().isEmpty()) {
            runBackAction();
        } else {
            this.startScanner();
        }
    }

    public void goBack() {
        runBackAction();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        ButterKnife.bind(this, view);

        // The host activity must implement FragmentHost, or this cast throws.
        connection = ((FragmentHost) getActivity()).getConnection();

        // The arrow shows only when a back action other than EMPTY is set.
        arrowBack.setVisibility(backAction != EMPTY ? View.VISIBLE : View.GONE);
        title.setText(R.string.tab_scan);
        // Drops any source reference from an earlier view; onStart builds a new one.
        cameraSource = null;
        // Before Lollipop the indeterminate drawable is tinted blue through DrawableCompat; from
        // Lollipop on a SRC_IN colour filter gives the same tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapped = DrawableCompat.wrap(progress.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(getContext(), R.color.blue));
            progress.setIndeterminateDrawable(DrawableCompat.unwrap(wrapped));
        } else {
            progress.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.blue),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        openUserName.setText("");
        registerUserName.setText("");
        result.setText("");
        message.setText("");
        value.setText("");
        value.setVisibility(View.GONE);
        // On a first view this returns at once, because stateId already starts at
        // contentInvisible.
        showState(R.id.contentInvisible, null, null);
        return view;
    }

    /**
     * Parses the typed link; source 3 counts as invalid and only flashes the label, keeping the
     * current state.
     */
    @OnClick(R.id.validQrCode)
    void validQrCodeClick() {
        scannedCode = AccessToken.parse(editLink.getText().toString());
        if (scannedCode.source != 3) {
            handleScannedCode();
        } else {
            showInvalidCode();
        }
    }

    @OnClick(R.id.registerConfirm)
    void registerClick() {
        // Disabling keeps further taps from sending another request until handleScannedCode
        // enables the button again.
        registerConfirm.setEnabled(false);
        if (scannedCode == null) {
            showResult(false, getString(R.string.qrcode_not_found), "");
        } else {
            connection.getSession().registerAccount(scannedCode,
                    new ScanRegisterCallback(this));
        }
    }

    @OnClick(R.id.openConfirm)
    void openConfirmClick() {
        // Disabling keeps further taps from opening another session until handleScannedCode
        // enables the button again.
        openConfirm.setEnabled(false);
        if (scannedCode == null) {
            showResult(false, getString(R.string.session_qrcode_not_found), "");
        } else {
            connection.getSession().openSession(scannedCode,
                    new ScanOpenSessionCallback(this));
        }
    }

    /**
     * Handles only request code 2, the one onStart uses; other codes go to the superclass. A grant
     * runs startCamera and passes its result to the stored callback, while a denial or an empty
     * result passes false. Either way the callback is cleared, so onStart may ask again. With no
     * stored callback a grant does not start the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) {
                permissionCallback.onValue(startCamera());
                permissionCallback = null;
            }
        } else {
            new StringBuilder("Permission not granted: results len = ").append(grantResults.length).append(" Result code = ")
                    .append(grantResults.length > 0 ? grantResults[0] : "(empty)");

            if (permissionCallback != null) {
                permissionCallback.onValue(false);
                permissionCallback = null;
            }
        }
    }

    /**
     * valText must be non-null: an empty one hides the value view. The back arrow gets a
     * ScanActionClickListener in the result state.
     */
    public void showResult(boolean success, String msgText, String valText) {
        result.setText(getString(success ? R.string.success : R.string.error));
        result.setBackgroundColor(getResources().getColor(success ? R.color.gblue : R.color.gred));
        message.setText(msgText);
        value.setText(valText);
        value.setVisibility(valText.isEmpty() ? View.GONE : View.VISIBLE);
        showState(R.id.contentResult, new ScanActionClickListener(this), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adds the same observer instance that onPause removes, so each resume and pause pair
        // leaves no extra listener.
        connection.getSession().addAuthChangeListener(userInfoObserver);
        updateUserInfo();
        processPendingCode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mPreview may already be null once the view bindings are cleared, so the release is
        // guarded.
        if (mPreview != null) {
            CameraSourcePreview preview = mPreview;
            if (preview.cameraSource != null) {
                preview.cameraSource.release();
                preview.cameraSource = null;
            }
            mPreview = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        connection.getSession().removeAuthChangeListener(userInfoObserver);
        // Clearing the callback after running it keeps the next showState from running it a second
        // time.
        if (stateExitCallback != null) {
            stateExitCallback.onComplete();
            stateExitCallback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without camera permission: if a rationale should be shown, report false at once.
        // Otherwise keep the callback for onRequestPermissionsResult and ask for the permission,
        // unless a request still waits for its answer (MainActivity starts a shown fragment twice).
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ValueListener<Boolean> cameraCallback = new ScanCameraStateCallback(this);
            if (getHost() != null && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                cameraCallback.onValue(false);
            } else if (permissionCallback == null) {
                permissionCallback = cameraCallback;
                String[] perms = {Manifest.permission.CAMERA};
                if (getHost() == null) {
                    throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                }
                requestPermissions(perms, 2);
            }
        } else {
            // With the permission already granted the camera is built here, and contentNoCamera
            // shows when startCamera returns false.
            boolean hasCamera = startCamera();
            contentNoCamera.setVisibility(hasCamera ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean isScanState() {
        return stateId == R.id.contentScan;
    }
}
