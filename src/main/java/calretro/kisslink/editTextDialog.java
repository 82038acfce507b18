/*
 * Compound LinearLayout that inflates layout_text_dialog into itself, holding a message, an
 * EditText and three buttons. Clicks on each button are forwarded to a single
 * OnButtonClickListener. Every constructor chains to the three-argument one, which runs init once
 * to look up the views and attach this as their click listener.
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

/**
 * 自定义Dialog
 */
public class editTextDialog extends LinearLayout implements View.OnClickListener
{
	private Context mContext;
	private LinearLayout mDialogLL;
	private TextView mMessage;
	private Button positivebtn, negativeBtn, quxiao;
	private OnButtonClickListener mOnButtonClickListener;
	private EditText editText;
	public EditText geteditText(){
		return editText;
	}
	public editTextDialog(Context context)
	{
		this(context, null);
	}

	public editTextDialog(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public editTextDialog(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init()
	{
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this as the root, so the layout's children are attached directly and the
		// findViewById calls below search them.
		inflater.inflate(R.layout.layout_text_dialog, this);

		mDialogLL = (LinearLayout) findViewById(R.id.text_dialog_alter_ll);
		mMessage = (TextView) findViewById(R.id.text_dialog_message_tv);
		
		positivebtn = (Button) findViewById(R.id.text_dialog_positive_btn);
		negativeBtn = (Button) findViewById(R.id.text_dialog_negative_btn);
		quxiao = (Button) findViewById(R.id.text_dialog_quxiao_btn);
		editText = (EditText)findViewById(R.id.edittext);
		positivebtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		
	}

	/**
	 * 设置对话框内容
	 * @param message
	 */
	public void setMessage(String message)
	{
		// Showing a message also makes the negative button visible again, undoing
		// setNegativeBtnGONE.
		negativeBtn.setVisibility(VISIBLE);

		mMessage.setText(message);
	}

	

	@Override
	public void onClick(View v)
	{
		// Until a listener is set, all button clicks are ignored.
		if (mOnButtonClickListener == null)
			return;
		switch (v.getId())
		{
		case R.id.text_dialog_quxiao_btn:
			if(negativeBtn!=null)
				mOnButtonClickListener.setOnquxiaoClick();
			break;
		case R.id.text_dialog_negative_btn:
			if (negativeBtn != null)
				mOnButtonClickListener.setOnNegativeClick();
			break;
		case R.id.text_dialog_positive_btn:
			mOnButtonClickListener.setOnPositiveClick();
			break;
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
	{
		mOnButtonClickListener=onButtonClickListener;
	}

	/**
	 * One callback for each of the three buttons; onClick chooses the callback from the clicked
	 * view's id.
	 */
	public interface OnButtonClickListener
	{

		void setOnNegativeClick();

		void setOnPositiveClick();
		
		void setOnquxiaoClick();
	}

	public void setNegativeBtnGONE()
	{
		negativeBtn.setVisibility(GONE);
	}

	public EditText getEditText()
	{
		return editText;
	}
	/**
	 * Only replaces the reference that both getters return; the inflated EditText stays in the
	 * layout.
	 */
	public void setEditText(EditText editText)
	{
		this.editText=editText;
	}
}
