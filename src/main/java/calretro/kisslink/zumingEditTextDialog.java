/*
 * A LinearLayout that inflates a message, a text field and positive and negative buttons, and
 * forwards button clicks to one listener. Callers set text with setMessage, read input through
 * geteditText, and may hide the negative button.
 */
package calretro.kisslink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class zumingEditTextDialog extends LinearLayout implements
		View.OnClickListener  {
	private Button positivebtn, negativeBtn;
	private LinearLayout mDialogLL;
	private TextView mMessage;
	private EditText editText;

	private Context mContext;

	private OnButtonClickListener mOnButtonClickListener;

	public EditText geteditText() {
		return editText;
	}

	public zumingEditTextDialog(Context context) {
		this(context, null);
	}

	public zumingEditTextDialog(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here, so init runs once for every way the view is created.
	 */
	public zumingEditTextDialog(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view itself, so the findViewById calls below search the inflated
		// children; each id must exist in the layout, or the setOnClickListener calls fail on
		// null.
		inflater.inflate(R.layout.layout_zuming_text_dialog, this);

		mDialogLL = (LinearLayout) findViewById(R.id.dialog_alter_ll);
		mMessage = (TextView) findViewById(R.id.dialog_message_tv);

		positivebtn = (Button) findViewById(R.id.dialog_positive_btn);
		negativeBtn = (Button) findViewById(R.id.dialog_negative_btn);
		editText=(EditText)findViewById(R.id.edittext);

		positivebtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
	}

	/**
	 * This also shows the negative button again, which undoes an earlier setNegativeBtnGONE.
	 */
	public void setMessage(String message) {
		negativeBtn.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set; the button id picks which callback runs.
		if (null != mOnButtonClickListener) {
			switch (v.getId()) {
			case R.id.dialog_negative_btn:
				if (null != negativeBtn) {
					mOnButtonClickListener.setOnNegativeClick();
				}
				break;
			case R.id.dialog_positive_btn:
				mOnButtonClickListener.setOnPositiveClick();
				break;

			default:
				break;
			}
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}
	
	

	public interface OnButtonClickListener {
		void setOnPositiveClick();

		void setOnNegativeClick();
	}

	/**
	 * Stays hidden only until the next setMessage call.
	 */
	public void setNegativeBtnGONE() {
		negativeBtn.setVisibility(View.GONE);
	}

}
