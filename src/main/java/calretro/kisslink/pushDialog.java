/*
 * A dialog-style view that inflates its own layout into itself and forwards presses on the
 * positive button, the negative button and the close image to one OnButtonClickListener. Every
 * constructor ends in the three-argument one, so init runs once per instance. setNegativeBtnGONE
 * hides the negative button and its divider, and setMessage shows that button again.
 */
package calretro.kisslink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class pushDialog extends LinearLayout implements View.OnClickListener {
    private ImageView imageView_guanbi;
    private TextView shuxian;
    private LinearLayout mDialogLL;
    private TextView mMessage;
    private Button positivebtn;
    private Button negativeBtn;
    private Context mContext;
    private String pushMessage = "";

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public pushDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public pushDialog(Context context) {
        this(context, null);
    }

    public pushDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to it, which is why the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.push_layout_dialog, this);

        mDialogLL = (LinearLayout) findViewById(R.id.dialog_alter_ll);
        shuxian = (TextView) findViewById(R.id.shuxian);
        mMessage = (TextView) findViewById(R.id.dialog_message_tv);
        positivebtn = (Button) findViewById(R.id.dialog_positive_btn);
        negativeBtn = (Button) findViewById(R.id.dialog_negative_btn);
        imageView_guanbi = (ImageView)findViewById(R.id.imageView_guanbi);
        positivebtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        imageView_guanbi.setOnClickListener(this);

    }

    /**
     * Each call makes the negative button visible again, undoing setNegativeBtnGONE, while the
     * divider keeps its current visibility.
     */
    public void setMessage(String message) {
        negativeBtn.setVisibility (VISIBLE);//重新显示否按钮
        mMessage.setText(message);
    }

    @Override
    public void onClick(View v) {

        // With no listener set, every press is ignored; ids other than the three below match no
        // case and do nothing.
        if (mOnButtonClickListener != null) {
            switch (v.getId()) {
                case R.id.dialog_positive_btn://按下确定
                    mOnButtonClickListener.setOnPositiveClick();
                    break;
                case R.id.dialog_negative_btn://按下否
                    //此按钮存在时才回调
                    if (null != negativeBtn){
                        mOnButtonClickListener.setOnNegativeClick();
                    }
                    break;
                case R.id.imageView_guanbi://关闭
                    mOnButtonClickListener.setOnGuanBiClick();
                    break;
            }
        }
    }
    //回调配置
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Replaces any earlier listener; passing null turns every callback off.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    public void setNegativeBtnGONE() {
        //设置无需忽略按钮
        shuxian.setVisibility(GONE);
        negativeBtn.setVisibility(GONE);
    }

    public interface OnButtonClickListener {
        void setOnPositiveClick();
        void setOnNegativeClick();
        void setOnGuanBiClick();
    }
}
