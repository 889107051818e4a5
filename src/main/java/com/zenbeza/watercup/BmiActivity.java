/*
 * Collects sex, birth year, height and weight for the stored UserInfo and uploads it. Without the
 * isEdit extra it acts as a four-step wizard from the sex step, with defaults of 165 and 60 for
 * height and weight. The title bar's right button steps forward, the left one steps back, and the
 * last step saves and opens MainActivity. With isEdit it shows only the step named by the
 * show_view_index extra, where the right button saves and back closes the screen. saveUserInfo
 * sends a HealthyUpdateUserInfoSession, and onEvent writes the data to disk only when the server
 * reports success.
 */
package com.zenbeza.watercup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.healthy.business.http.pojo.UpdateUserInfoResponse;
import com.zenbeza.healthy.business.http.pojo.UserInfo;
import com.zenbeza.healthy.business.http.session.HealthyUpdateUserInfoSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.StorageUtil;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.healthy.view.widget.wheel.WheelView;
import com.zenbeza.healthy.view.widget.wheel.adapter.NumericWheelAdapter;
import com.zenbeza.watercup.view.TuneVerticalWheel;
import com.zenbeza.watercup.view.TuneWheel;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class BmiActivity extends BaseActivity {

	/**
	 * Step indexes 0 to 3 in wizard order (sex, birth year, height, weight); show_view_index holds
	 * one of them, and edit mode reads the same numbers from the show_view_index intent extra.
	 */
	public static final int BIRTHDAY_VIEW_INDEX = 1;

	public static final int HEIGHT_VIEW_INDEX = 2;

	public static final int WEIGHT_VIEW_INDEX = 3;

	private final int SEX_VIEW_INDEX = 0;

	/** 标记出生日期的刻度最小值 */
	public static int minYear = 1920;// 这里当做出生年份的刻度最小值来使用了

	private View sex_layout;

	private View birthday_layout;

	private View height_layout;

	private View weight_layout;

	private ImageView female_img;

	private ImageView male_img;

	private ImageView height_sex_img;

	private ImageView weight_sex_img;

	private TextView weight_result_tv;

	private TextView height_result_tv;

	private TextView sub_title_tv;

	private WheelView birthday_wheelView;

	private TuneVerticalWheel tuneHeightView;

	private TuneWheel tuneWeightView;

	/**
	 * Read from "userinfo.obg" in onCreate and changed by saveUserInfo; it is written back to that
	 * file only after a successful upload.
	 */
	private UserInfo userInfo;

	/** 记录当前显示的是哪个界面 */
	private int show_view_index = SEX_VIEW_INDEX;

	/**
	 * Chooses between the single-step edit flow and the full wizard for every button below.
	 */
	private boolean isEdit;

	/**
	 * Created only in saveUserInfo, so the onEvent that dismisses it relies on a save having
	 * started first.
	 */
	private WaitDialogUtil waitDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmi);
		// Must be loaded before initView, which reads and overwrites its fields.
		userInfo = (UserInfo) StorageUtil.readSerialObject(mContext,
				"userinfo.obg");
		initView();
		addViewListener();
	}

	@Override
	protected void initView() {

		super.initView();

		isEdit = getIntent().getBooleanExtra("isEdit", false);

		// The wizard starts from fixed defaults for height and weight; edit mode keeps the stored
		// values.
		if (!isEdit) {
			userInfo.height = 165;
			userInfo.weight = 60;
		}

		titleBar.setTitle(this.getString(R.string.bmi_title));
		titleBar.setRightVisisble(View.VISIBLE);

		sex_layout = findViewById(R.id.sex_layout);
		birthday_layout = findViewById(R.id.birthday_layout);
		height_layout = findViewById(R.id.height_layout);
		weight_layout = findViewById(R.id.weight_layout);

		sub_title_tv = (TextView) findViewById(R.id.sub_title);

		birthday_wheelView = (WheelView) findViewById(R.id.birthday_wheelView);

		female_img = (ImageView) findViewById(R.id.female);
		male_img = (ImageView) findViewById(R.id.male);
		height_sex_img = (ImageView) findViewById(R.id.height_sex_img);
		weight_sex_img = (ImageView) findViewById(R.id.weight_sex_img);

		height_result_tv = (TextView) findViewById(R.id.height_result_tv);
		weight_result_tv = (TextView) findViewById(R.id.weight_result_tv);

		tuneHeightView = (TuneVerticalWheel) findViewById(R.id.tuneHeightWheel);

		tuneWeightView = (TuneWheel) findViewById(R.id.tuneWeightWheel);

		tuneHeightView
				.setValueChangeListener(new TuneVerticalWheel.OnValueChangeListener() {

					@Override
					public void onValueChange(float value) {
						// The cast truncates, so a wheel value of 172.8 shows as 172.
						height_result_tv.setText(String.format(getString(R.string.height_format),
								(int) value));
					}
				});

		tuneWeightView
				.setValueChangeListener(new TuneWheel.OnValueChangeListener() {

					@Override
					public void onValueChange(float value) {
						weight_result_tv.setText(String.format(getString(R.string.weight_format),
								(int) value));
					}
				});

		// 年份从 minYear 到今年，索引 = 出生年份 - minYear
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);

		birthday_wheelView
				.setWheelForeground(R.drawable.birthday_forge_bg);

		NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(this,
				minYear, curYear, "%04d", R.layout.birthday_wheel_view_item);

		birthday_wheelView.setViewAdapter(wheelAdapter);
		// Wheel index is the birth year minus minYear: with minYear 1920, a stored 1990 selects
		// index 70.
		birthday_wheelView.setCurrentItem(userInfo.birthday - minYear);
		birthday_wheelView.setCyclic(false);
		int currentItemSize = getResources().getInteger(
				R.integer.remind_wheelview_current_item_textsize);
		birthday_wheelView.setCurrentItemSize(currentItemSize);

		height_result_tv.setText(String.format(getString(R.string.height_format),
				userInfo.height));
		weight_result_tv.setText(String.format(getString(R.string.weight_format),
				userInfo.weight));

		tuneWeightView.setValue(userInfo.weight);
		tuneHeightView.setValue(userInfo.height);

		// Sex 1 selects male; any other value shows as female.
		if (userInfo.sex == 1) {
			male_img.setSelected(true);
			female_img.setSelected(false);

			height_sex_img.setImageResource(R.drawable.male_selected);
			weight_sex_img.setImageResource(R.drawable.male_selected);
		} else {
			male_img.setSelected(false);
			female_img.setSelected(true);

			height_sex_img.setImageResource(R.drawable.femail_selected);
			weight_sex_img.setImageResource(R.drawable.femail_selected);
		}

		if (isEdit) {

			// 如果由编辑键点开该界面，那么需要显示指定的那个编辑界面

			show_view_index = getIntent().getIntExtra("show_view_index",
					SEX_VIEW_INDEX);

			// Only indexes 1 to 3 have a case there; any other value leaves every layout's
			// visibility as the inflated layout set it.
			showWhichEditView();

			titleBar.setLeftTextBackground(R.drawable.back_btn_bg_selector);
			titleBar.setRightText(getString(R.string.save));

		} else {

			// The wizard always opens on the sex step.
			sex_layout.setVisibility(View.VISIBLE);

			titleBar.setLeftTextBackground(R.drawable.transparent);
			titleBar.setRightText(getString(R.string.next_step));
		}
	}

	/**
	 * All clicks, from the sex icons and both title bar buttons, go to onClick.
	 */
	private void addViewListener() {

		female_img.setOnClickListener(this);
		male_img.setOnClickListener(this);
		female_img.setOnClickListener(this);
		titleBar.setLefttButtonListener(this);
		titleBar.setRightButtonListener(this);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.male:

			male_img.setSelected(true);
			female_img.setSelected(false);

			height_sex_img.setImageResource(R.drawable.male_selected);
			weight_sex_img.setImageResource(R.drawable.male_selected);

			break;

		case R.id.female:

			male_img.setSelected(false);
			female_img.setSelected(true);

			height_sex_img.setImageResource(R.drawable.femail_selected);
			weight_sex_img.setImageResource(R.drawable.femail_selected);
			break;

		case R.id.back:

			// In edit mode back leaves without saving; in the wizard it moves one step back.
			if (isEdit) {

				finish();

			} else {

				titleBar.setLeftText(getString(R.string.pre_step));
				titleBar.setRightText(getString(R.string.next_step));

				// On the sex step the backward switch has no matching case, so the view stays
				// where it is.
				showWhichView(-1);
			}

			break;
		case R.id.right_tv:

			if (isEdit) {
				saveUserInfo();

			} else {
				if (show_view_index != WEIGHT_VIEW_INDEX) {
					titleBar.setLeftText(getString(R.string.pre_step));
					// The labels are set before stepping because the height-to-weight step then
					// replaces the right label with "done".
					titleBar.setRightText(getString(R.string.next_step));
					showWhichView(1);
				} else {

					titleBar.setRightText(getString(R.string.done));

					saveUserInfo();
				}
			}

			break;
		}

	}

	private void saveUserInfo() {
		// Sex is taken from which icon is selected, 1 for male and 0 otherwise.
		if (male_img.isSelected())
			userInfo.sex = 1;
		else
			userInfo.sex = 0;

		// Both wheel values are truncated to whole numbers before upload.
		userInfo.height = (int) tuneHeightView.getValue();

		userInfo.weight = (int) tuneWeightView.getValue();

		// Turns the wheel index back into a year: index 70 with minYear 1920 gives 1990.
		userInfo.birthday = birthday_wheelView.getCurrentItem() + minYear;

		waitDialogUtil =new WaitDialogUtil(mContext);
		waitDialogUtil.setMessage(getString(R.string.saveing));
		waitDialogUtil.showDialog();

		// 上传 userInfo
		HealthyUpdateUserInfoSession session = new HealthyUpdateUserInfoSession(
				mContext, userInfo);
		// The subscription must exist before the request is scheduled so the reply reaches
		// onEvent.
		EventBus.getDefault().unregister(this, UpdateUserInfoResponse.class);
		EventBus.getDefault().register(this, UpdateUserInfoResponse.class);
		SimpleHttpSchedualer.ansycSchedual(this, session);
	}


	/**
	 * 如果由编辑键点开该界面，那么需要显示指定的那个编辑界面
	 */
	private void showWhichEditView() {
		// Shows just the requested step; the sex index has no case here.
		switch (show_view_index) {
		case BIRTHDAY_VIEW_INDEX:

			sub_title_tv.setText(getString(R.string.birthday));

			sex_layout.setVisibility(View.GONE);
			birthday_layout.setVisibility(View.VISIBLE);
			height_layout.setVisibility(View.GONE);
			weight_layout.setVisibility(View.GONE);
			break;
		case HEIGHT_VIEW_INDEX:

			sub_title_tv.setText(getString(R.string.height));

			sex_layout.setVisibility(View.GONE);
			birthday_layout.setVisibility(View.GONE);
			height_layout.setVisibility(View.VISIBLE);
			weight_layout.setVisibility(View.GONE);

			break;
		case WEIGHT_VIEW_INDEX:

			sub_title_tv.setText(getString(R.string.weight));

			sex_layout.setVisibility(View.GONE);
			birthday_layout.setVisibility(View.GONE);
			height_layout.setVisibility(View.GONE);
			weight_layout.setVisibility(View.VISIBLE);

			break;
		}
	}

	/**
	 * 逐步切换到前一个或下一个界面
	 * @param direct direct > 0 表示下一个界面， direct < 0 表示前一个界面，取值就是 direct = 1 or direct = -1
	 */
	private void showWhichView(int direct) {

		// Forward steps end at weight; that index has no case because onClick saves instead of
		// stepping.
		if (direct > 0) {// 点击"下一步"
			switch (show_view_index) {
			case SEX_VIEW_INDEX:

				sub_title_tv.setText(getString(R.string.birthday));

				sex_layout.setVisibility(View.GONE);
				birthday_layout.setVisibility(View.VISIBLE);
				height_layout.setVisibility(View.GONE);
				weight_layout.setVisibility(View.GONE);
				show_view_index = BIRTHDAY_VIEW_INDEX;
				break;
			case BIRTHDAY_VIEW_INDEX:

				sub_title_tv.setText(getString(R.string.height));

				sex_layout.setVisibility(View.GONE);
				birthday_layout.setVisibility(View.GONE);
				height_layout.setVisibility(View.VISIBLE);
				weight_layout.setVisibility(View.GONE);

				show_view_index = HEIGHT_VIEW_INDEX;
				break;
			case HEIGHT_VIEW_INDEX:

				sub_title_tv.setText(getString(R.string.weight));

				titleBar.setRightText(getString(R.string.done));

				sex_layout.setVisibility(View.GONE);
				birthday_layout.setVisibility(View.GONE);
				height_layout.setVisibility(View.GONE);
				weight_layout.setVisibility(View.VISIBLE);

				show_view_index = WEIGHT_VIEW_INDEX;

				break;
			}
		} else {// 点击"前一步"

			switch (show_view_index) {
			case BIRTHDAY_VIEW_INDEX:


				// Overrides the "previous" label onClick just set, since there is no step before
				// sex.
				if (isEdit) {
					titleBar.setLeftText(getString(R.string.cancel));
				} else {
					titleBar.setLeftText("");
				}

				sub_title_tv.setText(getString(R.string.sex));

				sex_layout.setVisibility(View.VISIBLE);
				birthday_layout.setVisibility(View.GONE);
				height_layout.setVisibility(View.GONE);
				weight_layout.setVisibility(View.GONE);

				show_view_index = SEX_VIEW_INDEX;

				break;
			case HEIGHT_VIEW_INDEX:

				sub_title_tv.setText(getString(R.string.birthday));

				sex_layout.setVisibility(View.GONE);
				birthday_layout.setVisibility(View.VISIBLE);
				height_layout.setVisibility(View.GONE);
				weight_layout.setVisibility(View.GONE);
				show_view_index = BIRTHDAY_VIEW_INDEX;
				break;
			case WEIGHT_VIEW_INDEX:

				sub_title_tv.setText(getString(R.string.height));

				sex_layout.setVisibility(View.GONE);
				birthday_layout.setVisibility(View.GONE);
				height_layout.setVisibility(View.VISIBLE);
				weight_layout.setVisibility(View.GONE);

				show_view_index = HEIGHT_VIEW_INDEX;
				break;
			}
		}
	}



	/**
	 * 处理网络请求响应的EventBus事件的回调方法
	 * 
	 * @param reponse
	 * @see UpdateUserInfoResponse
	 */
	public void onEvent(UpdateUserInfoResponse reponse) {
		// Unsubscribing first means each save handles exactly one reply.
		EventBus.getDefault().unregister(this, UpdateUserInfoResponse.class);
		
		waitDialogUtil.dismissDialog();

		// Only on success is the edited UserInfo persisted, so a failed upload leaves the stored
		// copy unchanged.
		if (reponse.getError().trim().equals("0")) {// 处理响应成功的情况
			// 将修改好的用户信息持久化到磁盘中
			StorageUtil.writeSerialObject(mContext, userInfo,
					"userinfo.obg");

			ToastUtil.showShortToast(mContext,getString(R.string.save_success));
			// 如果是 注册的时候进来修改的，那么现在 修改完和成了就是 注册完成了
			if (isEdit) {
				finish();
			} else {
				// Finishing the wizard goes on to MainActivity and removes this screen.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			// "-1000" shows the login-failure text, and in edit mode also closes the screen.
			if (reponse.getError().trim().equals("-1000")) {
				
				String remind_text = getString(R.string.tip_login_request_failed);
				Toast.makeText(BmiActivity.this, remind_text, Toast.LENGTH_LONG).show();
				
				// 编辑个人信息时直接关闭该界面
				if (isEdit)
					finish();

			} else {

				String remind_text = reponse.getMessage();
				
				
				// Other errors show the server's message, or nothing when it is null.
				if (remind_text != null) {
					Toast.makeText(BmiActivity.this, remind_text,
							Toast.LENGTH_LONG).show();
				}
			}

		}
	}

}
