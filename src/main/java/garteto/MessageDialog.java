/*
 * Shows a message in a title-less custom dialog. Its OK button dismisses the dialog and, when
 * actionEnabled is set, ends the owning screen in one of three ways chosen by injectKeys and
 * finishOnClick. The activity passed in must be the key-injection screen when injectKeys is true,
 * and the login screen when both flags are false, because onClick casts it to those types.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevex.microatmsdk.MATMKeyInjectionScreen;
import com.eldevex.microatmsdk.MicroAtmLoginScreen;
import com.eldevex.microatmsdk.R;

public final class MessageDialog extends Dialog {
	Activity	activity;
	private Button	okButton;
	private TextView messageView;
	private String message;
	private boolean actionEnabled;
	private boolean injectKeys;
	private boolean finishOnClick;
	
	public MessageDialog (Activity context, String message, boolean actionEnabled, boolean injectKeys, boolean finishOnClick) {
		super(context, R.style.CustomAlertDialog);
		activity = context;
		this.message = message;
		this.actionEnabled = actionEnabled;
		this.injectKeys = injectKeys;
		this.finishOnClick = finishOnClick;
	}
	
	@Override
	protected final void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eldevex_custom_dialog);
		
		messageView = findViewById(R.id.tv_message_eldevex);
		messageView.setText(message);
		
		okButton = findViewById(R.id.btn_ok_eldevex);
		okButton.setOnClickListener(new View.OnClickListener () {
			
			@Override
			public void onClick (View v) {
				dismiss();
				
				// With actionEnabled false, the button only dismisses the dialog.
				if (actionEnabled) {
					if (injectKeys) {
						MATMKeyInjectionScreen injScreen = ((MATMKeyInjectionScreen) activity);
						
						if (injScreen != null) {
							injScreen.finishWithMessage(message);
						}
					} else {
						if (finishOnClick) {
							activity.finish();
						} else {
							
							MicroAtmLoginScreen loginActivity = ((MicroAtmLoginScreen) activity);
							
							if (loginActivity != null) {
								// Return the failure message and transaction id to the calling app
								Intent intent = new Intent();
								intent.putExtra("TRANS_STATUS", false);
								intent.putExtra("MESSAGE", message);
								intent.putExtra("TXN_ID", loginActivity.txnId);
								// A non-blank message returns RESULT_OK and a blank one
								// RESULT_CANCELED; both carry TRANS_STATUS false, the message and
								// the transaction id.
								if (AppUtil.isNotBlank(message)) {
									loginActivity.setResult(Activity.RESULT_OK, intent);
								} else {
									loginActivity.setResult(Activity.RESULT_CANCELED, intent);
								}
								loginActivity.finish();
							}
						}
					}
				}
			}
		});
	}
}
