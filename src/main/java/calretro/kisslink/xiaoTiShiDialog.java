/*
 * Compound view that inflates layout_xiaotishia into itself: a scrollable message and two text
 * buttons whose clicks go to a single OnButtonClickListener. Callers set the message, optionally
 * hide the negative button afterwards, and register the listener.
 */
package calretro.kisslink;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class xiaoTiShiDialog extends LinearLayout implements View.OnClickListener{
    private TextView mMessage, positivebtn, negativeBtn;
    private Context mContext;
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once
     * whichever is used, including inflation from XML.
     */
    public xiaoTiShiDialog(Context context) {
        this(context, null);
    }

    public xiaoTiShiDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public xiaoTiShiDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_xiaotishia, this);
        mMessage = (TextView) findViewById(R.id.xts_dialog_message_tv);
        // Lets a long message scroll inside the TextView instead of being cut off.
        mMessage.setMovementMethod(new ScrollingMovementMethod());
        positivebtn = (TextView) findViewById(R.id.xts_dialog_positive_btn);
        negativeBtn = (TextView) findViewById(R.id.xts_dialog_negative_btn);
        positivebtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
    }
   
    /**
     * Makes the negative button visible again, so setNegativeBtnGONE must be called after this,
     * not before.
     */
    public void setMessage(String message) {
    	negativeBtn.setVisibility(View.VISIBLE);
        mMessage.setText(message);
    }
   
    @Override
    public void onClick(View v) {
        // Clicks do nothing until a listener is set.
        if (mOnButtonClickListener != null) {
            switch(v.getId()){
                case R.id.xts_dialog_positive_btn:
                    mOnButtonClickListener.setOnPositiveClick();
                    break;
                case R.id.xts_dialog_negative_btn:
                	if (negativeBtn != null)
                	{
                		mOnButtonClickListener.setOnNegativeClick();
                	}
                   
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener){
        this.mOnButtonClickListener=onButtonClickListener;
    }
    
    public void setNegativeBtnGONE() 
    {
    	// GONE also removes the button's space from the layout, unlike INVISIBLE.
    	negativeBtn.setVisibility(View.GONE);
    }
    public interface OnButtonClickListener{
        void setOnPositiveClick();
        void setOnNegativeClick();
    }
}
