/*
 * Wires ScanFragment's view fields to views found by id in the inflated layout and attaches
 * debounced click listeners that call the fragment's three click methods. unbind nulls those
 * fields and detaches the listeners. It may run only once, since a second call finds target
 * already cleared and throws.
 */
package fr.dralerix.welcomr.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.utils.camera.CameraSourcePreview;
import fr.dralerix.welcomr.utils.camera.GraphicOverlay;

public class ScanFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private ScanFragment target;

  /**
   * Kept apart from the fragment field so unbind can still detach the listener after it has nulled
   * the fragment's fields.
   */
  private View validQrCodeView;

  private View registerConfirmView;

  private View openConfirmView;

  /**
   * Each findRequired call throws if the layout lacks the id or the view has another type, so a
   * layout missing any of these views fails here.
   */
  public ScanFragment_ViewBinding(final ScanFragment target, View source) {
    this.target = target;

    View view;
    target.arrowBack = Utils.findRequiredViewAsType(source, R.id.arrowBack, "field 'arrowBack'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.contentScan = Utils.findRequiredView(source, R.id.contentScan, "field 'contentScan'");
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.mPreview, "field 'mPreview'", CameraSourcePreview.class);
    // The overlay comes from the faceOverlay id; the cast is to the raw GraphicOverlay, which fits
    // the generic field by erasure.
    target.mGraphicOverlay = Utils.findRequiredViewAsType(source, R.id.faceOverlay, "field 'mGraphicOverlay'", GraphicOverlay.class);
    target.codeNotValid = Utils.findRequiredViewAsType(source, R.id.codeNotValid, "field 'codeNotValid'", TextView.class);
    target.scanUserName = Utils.findRequiredViewAsType(source, R.id.scanUserName, "field 'scanUserName'", TextView.class);
    target.contentAccount = Utils.findRequiredView(source, R.id.contentAccount, "field 'contentAccount'");
    target.contentNoCamera = Utils.findRequiredView(source, R.id.contentNoCamera, "field 'contentNoCamera'");
    // This view is both stored in a fragment field and used as a click target, so it is also saved
    // in validQrCodeView.
    view = Utils.findRequiredView(source, R.id.validQrCode, "field 'validQrCode' and method 'validQrCodeClick'");
    target.validQrCode = view;
    validQrCodeView = view;
    // The debouncing listener filters out rapid repeated clicks before calling validQrCodeClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.validQrCodeClick();
      }
    });
    target.editLink = Utils.findRequiredViewAsType(source, R.id.editLink, "field 'editLink'", EditText.class);
    target.contentFetchAccess = Utils.findRequiredView(source, R.id.contentFetchAccess, "field 'contentFetchAccess'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.contentRegisterAccount = Utils.findRequiredView(source, R.id.contentRegisterAccount, "field 'contentRegisterAccount'");
    target.welcome = Utils.findRequiredViewAsType(source, R.id.welcome, "field 'welcome'", TextView.class);
    target.registerUserName = Utils.findRequiredViewAsType(source, R.id.registerUserName, "field 'registerUserName'", TextView.class);
    target.msgTop = Utils.findRequiredViewAsType(source, R.id.msgTop, "field 'msgTop'", TextView.class);
    // Bound like validQrCode: the same view fills the fragment field, registerConfirmView and the
    // click target for registerClick.
    view = Utils.findRequiredView(source, R.id.registerConfirm, "field 'registerConfirm' and method 'registerClick'");
    target.registerConfirm = view;
    registerConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.registerClick();
      }
    });
    target.contentOpenSession = Utils.findRequiredView(source, R.id.contentOpenSession, "field 'contentOpenSession'");
    target.openUserName = Utils.findRequiredViewAsType(source, R.id.openUserName, "field 'openUserName'", TextView.class);
    // Bound like validQrCode: the same view fills the fragment field, openConfirmView and the
    // click target for openConfirmClick.
    view = Utils.findRequiredView(source, R.id.openConfirm, "field 'openConfirm' and method 'openConfirmClick'");
    target.openConfirm = view;
    openConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openConfirmClick();
      }
    });
    target.contentResult = Utils.findRequiredView(source, R.id.contentResult, "field 'contentResult'");
    target.result = Utils.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind throws even if this one fails later.
    this.target = null;

    target.arrowBack = null;
    target.title = null;
    target.contentScan = null;
    target.mPreview = null;
    target.mGraphicOverlay = null;
    target.codeNotValid = null;
    target.scanUserName = null;
    target.contentAccount = null;
    target.contentNoCamera = null;
    target.validQrCode = null;
    target.editLink = null;
    target.contentFetchAccess = null;
    target.progress = null;
    target.contentRegisterAccount = null;
    target.welcome = null;
    target.registerUserName = null;
    target.msgTop = null;
    target.registerConfirm = null;
    target.contentOpenSession = null;
    target.openUserName = null;
    target.openConfirm = null;
    target.contentResult = null;
    target.result = null;
    target.message = null;
    target.value = null;

    // The listeners are removed through the saved views because the fragment fields holding them
    // were just nulled.
    validQrCodeView.setOnClickListener(null);
    validQrCodeView = null;
    registerConfirmView.setOnClickListener(null);
    registerConfirmView = null;
    openConfirmView.setOnClickListener(null);
    openConfirmView = null;
  }
}
