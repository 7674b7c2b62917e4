/*
 * Gates entry into the game: three seconds after creation it shows a privacy-policy dialog unless
 * agreement was already stored, then initializes HMS game services, checks for an app update,
 * signs the user in silently or through the sign-in page, fetches the game player, and finally
 * starts AppActivity and finishes itself. Failures along this path either call init() or signIn()
 * again or show a dialog that exits or retries. The static activity field, the dialog field and
 * hasInit are state shared along this chain, and hasInit decides whether onResume shows the
 * floating window.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountAuthResult;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.kyapk.snyly.huawei.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class MainActivity extends Activity
{
	/**
	 * Assigned in onCreate before the delayed privacy check runs, because PravicyCheck passes it
	 * to showPrivacy as the dialog's owner.
	 */
	static public MainActivity activity;
	public  FrameLayout mainFrameLayout;
	public String TAG = SdkConfig.TAG;
	/**
	 * Stays false until JosAppsClient init succeeds, so onResume calls before that show no
	 * floating window.
	 */
	private boolean hasInit=false;

	/**
	 * Receives the result of checkAppUpdate; it holds the context weakly so that a late callback
	 * does not keep a finished activity alive, since toCocos2d finishes this activity.
	 */
	private  static class UpdateCallback implements CheckUpdateCallBack {
		private String tag = SdkConfig.TAG;
		private WeakReference<Context> contextRef;

		public UpdateCallback(Context context)
		{
			contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void onUpdateInfo(Intent intent) {
			if(intent != null) {

				// -99 is the fallback when the extra is absent, so a missing status is logged as
				// -99.
				int status = intent.getIntExtra("status", -99);
				Log.i(tag, "check update status is:" + status);

				int failCause = intent.getIntExtra("failcause", -99);
				String failReason = intent.getStringExtra("failreason");
				boolean isExit = intent.getBooleanExtra("compulsoryUpdateCancel", false);
				Log.i(tag,"rtnCode = "+failCause + "rtnMessage = "+failReason);
				Serializable info = intent.getSerializableExtra("updatesdk_update_info");
				// instanceof is false for null, so the update dialog appears only when the intent
				// carries upgrade info.
				if ( info instanceof com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo)
				{
					Context context = contextRef.get();
					// The context may already be cleared if the activity was finished and
					// collected; the dialog is then skipped but the success line is still logged.
					if(context!=null) {
						Log.i(tag, "showUpdateDialog");
						JosApps.getAppUpdateClient(context).showUpdateDialog(context,(com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo) info,false);
					}
					Log.i(tag, "check update success and there is a new update");
				}

				Log.i(tag,"check update isExit="+isExit);
				// A cancelled compulsory update ends the whole process rather than just this
				// activity.
				if(isExit)
					System.exit(0);
			}
		}

		@Override
		public void onMarketInstallInfo(Intent i) {

		}

		@Override
		public void onMarketStoreError(int i) {

		}

		@Override
		public void onUpdateStoreError(int i) {

		}

	}
	/**
	 * Created in init() before the success listener calls checkUpdate, which passes this field to
	 * the update client.
	 */
	private UpdateCallback callback;

	/**
	 * Without display metrics the value is returned unscaled. Example: 10 dp at density 3.0
	 * gives 30 px.
	 */
	public static int dp2px(Context context, float f) {
		DisplayMetrics displayMetrics = getDisplayMetrics(context);
		if (displayMetrics == null) {
			return (int) f;
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, displayMetrics);
	}
	/**
	 * A null context or null resources yields null, which makes dp2px return the value unscaled.
	 */
	private static DisplayMetrics getDisplayMetrics(Context context) {
		if (context == null) {
			return null;
		}
		Resources resources = context.getResources();
		if (resources == null) {
			return null;
		}
		return resources.getDisplayMetrics();
	}
	/**
	 * Reads the default display's metrics into a fresh DisplayMetrics; getScreenWidth does the
	 * same for widthPixels.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}

	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	/**
	 * Reads line by line and appends "\n" after each line, so input "a\nb" comes back as "a\nb\n";
	 * an IOException is logged and the text read so far is returned. The caller closes the stream.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Holds the privacy dialog built by showPrivacy; onClickAgree and onClickConfirm dismiss it,
	 * so those handlers rely on showPrivacy having run first.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		Log.d(TAG,"MainActivity");
		super.onCreate(savedInstanceState);


		// When a launcher MAIN intent starts this activity on top of an existing task, it finishes
		// at once instead of restarting the sign-in flow.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.main);
		initMainView();
		MainActivity.activity=this;
		mainFrameLayout=findViewById(R.id.mainFrameLayout);

		// The Handler is created on the main thread, so PravicyCheck runs there after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				PravicyCheck();
			}
		}, 3000);


	}

	public void PravicyCheck()
	{

		// "AGREE" in the "file" preferences is written only by onClickAgree; once true, later
		// launches go straight to init().
		SharedPreferences sp = getSharedPreferences("file", MODE_PRIVATE);
		Boolean b=sp.getBoolean("AGREE", false);

		if(b)
			init();
		else
			showPrivacy(activity,"privacy.txt",0);
	}

	/**
	 * Called from the dialog layout's button; it stores agreement with apply() and then starts SDK
	 * init, so agreeing once covers future launches.
	 */
	public void onClickAgree(View v) {
		Log.d(TAG,"同意");

		dialog.dismiss();

		getSharedPreferences("file", MODE_PRIVATE).edit().putBoolean("AGREE", true).apply();
		init();

	}
	/**
	 * Declining ends the process, so the game never starts without agreement.
	 */
	public void onClickDisagree(View v) {
		Log.d(TAG,"放弃");
		System.exit(0);
	}
	public void onClickConfirm(View v) {
		dialog.dismiss();
	}

	/**
	 * Values of mode other than 0 or 1 leave the buttons as the layout declares them.
	 */
	public void showPrivacy(Activity act, String filename, int mode)//mode  0:同意/放弃按钮 ， 1：确认按钮
	{
		//动态获取版权人信息
		String info = initAssets(filename).replaceAll("游戏主体",getCompanyName()).
				replaceAll("游戏名称",SdkConfig.GameName).
				replaceAll("邮箱地址",getEMail());

		View layout = LayoutInflater.from(act).inflate(R.layout.yinsi, null);

		TextView tv_title 	= layout.findViewById(R.id.tv_title);
		tv_title.setText("隐私政策");
		tv_title.setTextColor(Color.WHITE);
		TextView tv_content = layout.findViewById(R.id.tv_content);
		tv_content.setText(info);
		tv_content.setTextColor(Color.WHITE);

		// The dialog is shown before its window attributes are changed; the size is then set to
		// the full screen pixel width and height.
		dialog = new AlertDialog.Builder(act).setView(layout).show();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = dm.widthPixels; // 设置宽度
		layoutParams.height = dm.heightPixels; // 设置高度

		// Not cancelable, so back or an outside touch cannot dismiss it and the user must press a
		// button.
		dialog.setCancelable(false);

		dialog.getWindow().setAttributes(layoutParams);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); // 窗口背景设置为完全透明

		if(mode==0) {
			layout.findViewById(R.id.btn_agree).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_disagree).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.btn_Confirm).setVisibility(View.GONE);
		}
		else if(mode==1){
			layout.findViewById(R.id.btn_agree).setVisibility(View.GONE);
			layout.findViewById(R.id.btn_disagree).setVisibility(View.GONE);
			layout.findViewById(R.id.btn_Confirm).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the SdkConfig.CompanyName code to the name put into the policy text; an unknown code
	 * gives an empty string, so the placeholder is replaced by nothing.
	 */
	public String getCompanyName()
	{
		String str="";
		switch (SdkConfig.CompanyName )
		{
			case "kg":str="示例乙公司";
				break;
			case "ky":str="示例甲公司";
				break;
			case "sh":str="示例戊公司";
				break;
			case "kbk":str="示例丁公司";
				break;
			case "dw":str="示例丙公司";
				break;
		}
		return str;

	}

	/**
	 * Uses the same codes as getCompanyName to pick the contact address; an unknown code gives an
	 * empty string.
	 */
	public String getEMail()
	{
		String str="";
		switch (SdkConfig.CompanyName )
		{
			case "kg":	str="service-b@mail.example";
				break;
			case "ky":str="service-a@mail.example";
				break;
			case "sh":str="service-e@mail.example";
				break;
			case "kbk":str="service-d@mail.example";
				break;
			case "dw":str="service-c@mail.example";
				break;
		}
		return str;

	}
	/**
	 * Returns null when the asset cannot be opened or read.
	 */
	public String initAssets(String fileName) {
		String json = null;
		try {
			AssetManager assetManager = this.getAssets();
			InputStream inputStream = assetManager.open(fileName);
			json =getString(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Touching outside does not close this dialog; its only button finishes the activity.
	 */
	public void show_network()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle("网络异常");
		alertDialog.setMessage("当前网络环境异常，无法正常登录，请检查网络");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialog.show();
	}

	/**
	 * Empty without calling super, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	private void hideFloatWindowNewWay(){
		Games.getBuoyClient(this).hideFloatWindow();
	}

	private void showFloatWindowNewWay() {
		if(hasInit) {
			Games.getBuoyClient(this).showFloatWindow();
		}
	}

	 /**
	  * The floating window is hidden on every pause and shown again on resume only once init has
	  * succeeded.
	  */
	 @Override
	protected void onPause() {
		super.onPause();
		hideFloatWindowNewWay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showFloatWindowNewWay();
	}

	/**
	 * Both silentSignIn and getSignInIntent use these parameters, so both paths request an
	 * authorization code.
	 */
	public AccountAuthParams getHuaweiIdParams() {
		return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
				.setAuthorizationCode().createParams();
	}

	/**
	 * Request code matched in onActivityResult to recognize the sign-in page result.
	 */
	int SIGN_IN_INTENT=999;

	/**
	 * Starts SDK init with an anti-addiction callback that ends the process. On success it runs
	 * checkUpdate, sets hasInit before showFloatWindowNewWay so the window appears now rather than
	 * on the next resume, and then calls signIn.
	 */
	public void init()
	{
		callback=new UpdateCallback(this);

		Log.d(TAG,"huawei sdk init");
		AccountAuthParams authParams = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;


		JosAppsClient appsClient = JosApps.getJosAppsClient(this);
		ResourceLoaderUtil.setmContext(this);
		appsClient
				.init(new AppParams(authParams, new AntiAddictionCallback() {
					@Override
					public void onExit() {
						System.exit(0);
					}
				}))
				.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void result) {
						Log.d(TAG,"init success");
						//初始化成功
						checkUpdate();
						hasInit=true;
						showFloatWindowNewWay();
						signIn();

					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						//初始化失败，根据错误码判断失败原因
						if (e instanceof ApiException) {
							ApiException apiException = (ApiException) e;
							int statusCode = apiException.getStatusCode();
							// 7401 is logged as a rejected protocol and leads to a dialog that
							// exits; 7002 is logged as a network error and shows the network
							// dialog.
							if (statusCode == 7401) {
								Log.i(TAG, "has reject the protocol");
								showYinSi();
								return;
							}
							if (statusCode == 7002) {
								Log.i(TAG, "Network error");
								show_network();
								return;
							}
							// This status calls init() again, and it does so on every such
							// failure.
							if (statusCode == 907135003) {
								Log.d(TAG,"init statusCode="+statusCode);
								init();
								return;
							}
						}
						// Any other status, or an exception that is not an ApiException, also ends
						// in the network dialog.
						show_network();
					}
				});
	}

	public void checkUpdate()
	{
		JosApps.getAppUpdateClient(this).checkAppUpdate(this, callback);
	}
	/**
	 * Not cancelable: one button ends the process and the other starts signIn again.
	 */
	private void showLogin() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("登录提醒");
		alertDialog.setMessage("华为账号登录失败 , 请重新登录");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "关闭应用", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "登录账号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				signIn();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
	/**
	 * Set only on the sign-in page path in onActivityResult; a silent sign-in leaves it unchanged.
	 */
	String authorizationCode;
	/**
	 * Tries a silent sign-in first; success goes on to getGamePlayer.
	 */
	public void signIn(){
		Log.d(TAG, "signIn");
		// 监听静默登录的结果
		AccountAuthManager.getService(this, getHuaweiIdParams()).silentSignIn().addOnSuccessListener(new OnSuccessListener<AuthAccount>() {
			@Override
			public void onSuccess(AuthAccount authAccount) {
				Log.d(TAG, "Authentication succeeded");
				Log.d(TAG, "display:" + authAccount.getDisplayName());
				getGamePlayer();
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// Only ApiException failures fall back to the interactive sign-in page; any other
				// exception prompts the user to sign in again.
				if (e instanceof ApiException) {
					ApiException apiException = (ApiException) e;
					Log.d(TAG, "signIn failed:" + apiException.getStatusCode());
					Log.d(TAG, "start getSignInIntent");
					// 借助getSignInIntent接口拉起华为帐号登录授权页面。

					Intent signInIntent = AccountAuthManager.getService(MainActivity.this,getHuaweiIdParams()).getSignInIntent();
					// The result arrives in onActivityResult under SIGN_IN_INTENT.
					startActivityForResult(signInIntent, SIGN_IN_INTENT);
				} else {
					showLogin();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SIGN_IN_INTENT)
		{
			// Null data or an empty result just returns, so no dialog appears and the user stays
			// on this screen.
			if (null == data) {
				Log.d(TAG,"signIn intent is null");
				return;
			}
			String jsonSignInResult = data.getStringExtra("HUAWEIID_SIGNIN_RESULT");
			if (TextUtils.isEmpty(jsonSignInResult)) {
				Log.d(TAG,"SignIn result is empty");
				return;
			}
			try {
				AccountAuthResult signInResult = new AccountAuthResult().fromJson(jsonSignInResult);
				// Status code 0 counts as success; any other code shows the retry dialog.
				if (0 == signInResult.getStatus().getStatusCode()) {
					Log.d(TAG,"Sign in success");
					authorizationCode = signInResult.getAccount().getAuthorizationCode();
					getGamePlayer();
				} else {
					Log.d(TAG,"Sign in failed: " + signInResult.getStatus().getStatusCode());
					showLogin();
				}
			} catch (JSONException json) {
				Log.d(TAG, "Failed to convert json from signInResult.");
			}
		} else {
			Log.d(TAG, "unknown requestCode in onActivityResult");
		}

	}

	/**
	 * On success the player's names and ids are read but not used, and the game starts through
	 * toCocos2d. Status 7400 or 7018 sends control back to init(), which signs in again; every
	 * other failure shows the sign-in dialog.
	 */
	public void getGamePlayer(){
		Log.d(TAG,"getGamePlayer");
		Games.getPlayersClient(this).getGamePlayer().addOnSuccessListener( new OnSuccessListener<Player>(){
			@Override
			public void onSuccess(Player player) {
				Log.d(TAG,"getGamePlayer onSuccess");
				String display=player.getDisplayName();
				String unionid=player.getUnionId();
				String openid=player.getOpenId();
				//登录完成，开始您的游戏吧
				toCocos2d();
			}
		}).addOnFailureListener( new OnFailureListener(){
			@Override
			public void onFailure(Exception e) {
				//登录失败
				Log.d(TAG,"getGamePlayer onFailure");
				if (e instanceof ApiException){
					ApiException apiException = (ApiException)e;
					String errorMessage = "rtnCode:" + apiException.getStatusCode();
					Log.d(TAG, "getGamePlayer " + errorMessage);
					if(7400 == apiException.getStatusCode() || 7018 == apiException.getStatusCode()){
						init();
						return;
					}
				}
				showLogin();
			}
		});

	}

	/**
	 * Needs setContentView to have run first, since both text views are looked up in the inflated
	 * layout.
	 */
	public void initMainView() {
		 TextView tv1 = findViewById(R.id.text_zzqr);
		 TextView tv2 = findViewById(R.id.text_rzdjh);
		 tv1.setText("著作权人："+ SdkConfig.zzqr);
		 tv2.setText("登记号："+SdkConfig.rzdjh);
	}


	/**
	 * Enables ad user info and INFO-level ad logging before launching AppActivity, and finishes
	 * this activity so that leaving the game does not return to the launch screen.
	 */
	public void toCocos2d()
	{
		Log.d(TAG,"toCocos2d");
		HiAd.getInstance(this).enableUserInfo(true);
		HiAd.getInstance(this).initLog(true, Log.INFO);

		Intent intent=new Intent(this,AppActivity.class);

		startActivity(intent);
		this.finish();
	}

	/**
	 * Not cancelable, and its only button ends the process, so a user who refused the service
	 * terms must start the game again.
	 */
	private void showYinSi()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMessage("由于您未同意华为联运游戏服务声明, 无法继续进行游戏, 需要重新游戏后点击同意服务声明");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

}
