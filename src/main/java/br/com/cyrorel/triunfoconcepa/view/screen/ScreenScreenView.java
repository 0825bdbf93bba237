/*
 * Serves as the abstract base for app screens. It inflates a layout resource into itself and runs
 * a subclass-supplied VisibleListener when nowVisible is called. It holds an alert dialog and a
 * progress dialog that finishDialog dismisses. Screens notify a single static list of
 * OnFluxChangeRequest controllers through fireEvent.
 */
package br.com.cyrorel.triunfoconcepa.view.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ScreenScreenView extends LinearLayout {
	private Context context;

	public static void registerFluxController(OnFluxChangeRequest lis) {
		fluxChangeListeners.add(lis);
	}

	protected ProgressDialog progressDialog;

	/**
	 * The list is static, so it is shared by every screen instance. The copy-on-write list lets
	 * controllers register while fireEvent iterates. Nothing in this class removes a controller.
	 */
	private static CopyOnWriteArrayList<OnFluxChangeRequest> fluxChangeListeners = new CopyOnWriteArrayList<ScreenScreenView.OnFluxChangeRequest>();

	protected void fireEvent(ScreenScreenView action) {
		for (OnFluxChangeRequest c : fluxChangeListeners) {
			c.onFluxChange(action);
		}
	}

	public abstract int getBackgroundImage();

	public abstract String getName();

	protected VisibleListener listener;

	protected interface VisibleListener {
		public boolean nowVisible();
	}

	public ScreenScreenView(Context context, int id) {
		super(context);
		LayoutInflater.from(context).inflate(id, this);
		this.context = context;
	}
	/**
	 * Screens must be built in code with a layout id; inflating one from XML throws.
	 */
	public ScreenScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		throw new UnsupportedOperationException("This view is not supposed to be inserted through XML.");
	}
	public boolean nowVisible() {
		// A screen without a listener always reports success.
		return listener != null ? listener.nowVisible() : true;
	}

	protected void setListener(VisibleListener x) {
		listener = x;
	}

	protected AlertDialog dialog;

	/**
	 * Each dialog is dismissed only if it exists and is showing, so calling this repeatedly is
	 * harmless.
	 */
	public void finishDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		finishProgressDialog();
	}

	public void finishProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public interface OnFluxChangeRequest {
		public void onFluxChange(ScreenScreenView newAction);
	}

}
