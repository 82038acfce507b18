package calretro.kisslink.tab_Fragment.router_config_Fragment.user_config;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

import calretro.kisslink.MyAffirmCancelDialog;
import calretro.kisslink.R;
import calretro.kisslink.main;
import calretro.kisslink.tab_Fragment.BackHandledFragment;
import calretro.kisslink.workerService;

/* Class:  Fragment_user_guanlian
 * 		账号关联界面
 * 		用手机号码和短信验证码把本机账号（kiss码）关联到该手机号码
 * 		Service命令：DUAN_XIN_YAN_ZHENG_MA（获取验证码）、YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA（校验验证码）、GUAN_LIAN（关联）
 * */
public class Fragment_user_guanlian extends BackHandledFragment {
	Context context;
	Activity myActivity;
	View myView;
	Fragment my_fragment;

	EditText edittext_shoujihao;//手机号
	EditText edittext_duanxinyanzhengma;//短信验证码
	TextView textView_huoquyanzhengma;//获取验证码
	TextView textViewbangdingkissma;//绑定kiss码
	TextView textView_kissma;//kiss码

	boolean is_activity_run = false;

	private Handler handler = null;
	MyResultReceiver resultReceiver;

	private enum Command {
		DUAN_XIN_YAN_ZHENG_MA,
		YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA,
		GUAN_LIAN;

		public static Command fromString(String Str) {
			Command command = null;
			try {
				command = Command.valueOf(Str);
			}catch (Exception e){}
			return command;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		context = getActivity();
		myActivity = getActivity();
		View view = inflater.inflate(R.layout.activity_bangdingkissma, container, false);
		myView = view;
		my_fragment = this;
		handler = new Handler();
		resultReceiver = new MyResultReceiver(null);

		setTitleShowBack();

		edittext_shoujihao = (EditText) myView.findViewById(R.id.edittext_shoujihao);
		edittext_duanxinyanzhengma = (EditText) myView.findViewById(R.id.edittext_duanxinyanzhengma);
		textView_kissma = (TextView) myView.findViewById(R.id.textView_kissma);
		textView_kissma.setText(main.kcode);

		/* 获取验证码
		 * Service命令：DUAN_XIN_YAN_ZHENG_MA
		 * */
		textView_huoquyanzhengma = (TextView) myView.findViewById(R.id.textView_huoquyanzhengma);
		textView_huoquyanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sjhm = edittext_shoujihao.getText().toString().trim();
				if (!check_shoujihao(sjhm)) {
					show_message(R.string.fragment_routesetting_shoujihaomageshibuzhengquetanhao, false);
					return;
				}
				String MY_ACTION = "DUAN_XIN_YAN_ZHENG_MA";
				Intent intent = new Intent(myActivity, workerService.class);
				intent.putExtra("receiver", resultReceiver);
				intent.putExtra("sjhm", sjhm);
				intent.setAction(MY_ACTION);
				myActivity.startService(intent);
			}
		});

		/* 绑定：先校验短信验证码，校验通过后再关联
		 * Service命令：YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA，然后 GUAN_LIAN
		 * */
		textViewbangdingkissma = (TextView) myView.findViewById(R.id.textViewbangdingkissma);
		textViewbangdingkissma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sjhm = edittext_shoujihao.getText().toString().trim();
				if (!check_shoujihao(sjhm)) {
					show_message(R.string.fragment_routesetting_shoujihaomageshibuzhengquetanhao, false);
					return;
				}
				String MY_ACTION = "YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA";
				Intent intent = new Intent(myActivity, workerService.class);
				intent.putExtra("receiver", resultReceiver);
				intent.putExtra("sjhm", sjhm);
				intent.putExtra("yzm", edittext_duanxinyanzhengma.getText().toString().trim());
				intent.setAction(MY_ACTION);
				myActivity.startService(intent);

				setProgressBarVisible();
			}
		});

		return view;
	}

	// 手机号码格式检测
	private static boolean check_shoujihao(String sjhm) {
		return Pattern.matches("^((13[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$", sjhm);
	}

	// 显示提示框；is_finish 为 true 时按确定后关闭本界面
	private void show_message(final int message_id, final boolean is_finish) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setDialogVISIBLE();
				mMyAffirmCancelDialog.setMessage(myActivity.getResources().getString(message_id));
				mMyAffirmCancelDialog.setNegativeBtnGONE();
				mMyAffirmCancelDialog.setOnButtonClickListener(new MyAffirmCancelDialog.OnButtonClickListener() {
					@Override
					public void setOnPositiveClick() {
						setDialogGONE();
						if (is_finish)
							Fragment_finish();
					}

					@Override
					public void setOnNegativeClick() {
						setDialogGONE();
					}
				});
			}
		});
	}

	@Override
	public void onStart(){
		is_activity_run = true;
		super.onStart();
	}

	@Override
	public void onStop(){
		is_activity_run = false;
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fragment_user_guanlian");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment_user_guanlian");
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	// 关闭本界面
	private void Fragment_finish() {
		FragmentManager fManager = getActivity().getFragmentManager();
		if (fManager.findFragmentByTag(my_fragment.getTag()) != null) {
			fManager.popBackStack();
		}
	}

	class MyResultReceiver extends ResultReceiver
	{
		public MyResultReceiver(Handler handler) {
			super(handler);
		}
		@Override
		protected void onReceiveResult(int resultCode, final Bundle resultData)
		{
			if (!is_activity_run)
				return;
			String opt = resultData.getString("opt");
			if (resultCode == 200) {
				switch (Command.fromString(opt)) {
					case DUAN_XIN_YAN_ZHENG_MA:
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, context.getResources().getString(R.string.duanxinyijingfasongqingshaodeng), Toast.LENGTH_SHORT).show();
							}
						});
						break;
					case YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA:
						// 验证码正确，关联该手机号码
						String MY_ACTION = "GUAN_LIAN";
						Intent intent = new Intent(myActivity, workerService.class);
						intent.putExtra("receiver", resultReceiver);
						intent.putExtra("sjhm", resultData.getString("sjhm"));
						intent.setAction(MY_ACTION);
						myActivity.startService(intent);
						break;
					case GUAN_LIAN:
						main.isassociated = true;
						setProgressBarGone();
						show_message(R.string.fragment_routesetting_zhanghaoguanlianchenggongtanhao, true);
						break;
					default:break;
				}
			}
			else {
				// 100 及其他返回码均为失败
				switch (Command.fromString(opt)) {
					case YAN_ZHENG_DUAN_XIN_YAN_ZHENG_MA:
						setProgressBarGone();
						show_message(R.string.fragment_routesetting_shoujihaohuozheduanxinyanzhengmabuzhnegquetanhao, false);
						break;
					case GUAN_LIAN:
						setProgressBarGone();
						show_message(R.string.fragment_routesetting_zhanghaoguanlianshibaitanhao, false);
						break;
					default:break;
				}
			}
		}
	}
}
