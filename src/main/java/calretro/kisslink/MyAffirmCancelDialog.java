/*
 * Inline confirm/cancel panel: a LinearLayout that inflates layout_dialog into itself, shows a
 * message and forwards its two buttons' clicks to one OnButtonClickListener. Clicks are dropped
 * while no listener is set.
 */
package calretro.kisslink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyAffirmCancelDialog extends LinearLayout implements View.OnClickListener{
	private TextView mMessage;
	private LinearLayout mDialogLL;
	private Button positivebtn, negativeBtn;
	private TextView shuxian;
	
	private Context mContext;
	
	private OnButtonClickListener mOnButtonClickListener;
	
	public MyAffirmCancelDialog(Context context) {
		this(context, null);
	}
	
	public MyAffirmCancelDialog(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Both shorter constructors chain here, so init runs once however the view is created.
	 */
	public MyAffirmCancelDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	private void init(){
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.layout_dialog, this);
		mDialogLL = (LinearLayout) findViewById(R.id.dialog_alter_ll);
		shuxian = (TextView) findViewById(R.id.shuxian);
		mMessage = (TextView) findViewById(R.id.dialog_message_tv);
		positivebtn = (Button) findViewById(R.id.dialog_positive_btn);
		negativeBtn = (Button) findViewById(R.id.dialog_negative_btn);
		positivebtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
	}
	
	/**
	 * Also re-shows the cancel button and its divider, so setNegativeBtnGONE must be called after
	 * setMessage to get a single-button panel.
	 */
	public void setMessage(String mes){
		shuxian.setVisibility(View.VISIBLE);
		negativeBtn.setVisibility(View.VISIBLE);
		mMessage.setText(mes);		
	}
	
	@Override
	public void onClick(View v) {
		if(mOnButtonClickListener != null){
			switch(v.getId()){
			case R.id.dialog_positive_btn:
				mOnButtonClickListener.setOnPositiveClick();
				break;
			case R.id.dialog_negative_btn:
				if(negativeBtn!=null)
				{
					if(negativeBtn!=null)
						mOnButtonClickListener.setOnNegativeClick();
				}
				break;
			default:
				break;
			}
		}
	}
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener){
		mOnButtonClickListener = onButtonClickListener;
	}
	
	/**
	 * Positive fires for dialog_positive_btn, negative for dialog_negative_btn.
	 */
	public interface OnButtonClickListener{
		public void setOnPositiveClick();
		public void setOnNegativeClick();
	}


	/**
	 * Hides the divider together with the button so the positive button is left without a stray
	 * separator beside it.
	 */
	public void setNegativeBtnGONE() {
		shuxian.setVisibility(View.GONE);
		negativeBtn.setVisibility(View.GONE);
	}
	
}
