/*
 * Password reset by email. On submit, the entered account is formatted into a notice with the
 * account coloured blue, and only a valid email address sends a reset session asynchronously. The
 * response arrives through EventBus in onEvent, which dismisses the wait dialog. On success it
 * swaps the input view for the "email sent" view; otherwise it toasts a mapped or server error.
 */
package com.zenbeza.watercup;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbeza.healthy.business.http.pojo.RegisterbyemailResponse;
import com.zenbeza.healthy.business.http.session.HealthyResetPassWordSession;
import com.zenbeza.healthy.network.base.SimpleHttpSchedualer;
import com.zenbeza.healthy.util.EmailTool;
import com.zenbeza.healthy.util.ToastUtil;
import com.zenbeza.watercup.view.WaitDialogUtil;

import de.greenrobot.event.EventBus;

public class ForgetPwdActivity extends BaseActivity {
    private EditText account_edit;
    private TextView had_send_email_tv;
    private View enter_account_view;
    private View had_send_emial_view;
    private WaitDialogUtil waitDialogUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initView();
    }
    @Override
    protected void initView() {
        super.initView();
        waitDialogUtil=new WaitDialogUtil(mContext);
        account_edit=(EditText)findViewById(R.id.account_edit);
        had_send_email_tv = (TextView)findViewById(R.id.email_had_send_tv);
        titleBar.setTitle(getString(R.string.find_back_pwd));
        enter_account_view=findViewById(R.id.find_pwd_enter_account_View);
        had_send_emial_view=findViewById(R.id.find_pwd_email_sended_View);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.submit:
                // Stored in the field so the notice text and the session use the same value.
                account=account_edit.getText().toString();
                had_send_email_tv.setText(String.format(getString(R.string.str_active_email_remind), account));
                String had_send_text = had_send_email_tv.getText().toString();

                SpannableStringBuilder style=new SpannableStringBuilder(had_send_text);

                ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_textcolor));
                // The colouring assumes the account is the tail of the formatted string. For
                // example, with text length 40 and account length 12, characters 0–28 are black
                // and 28–40 are blue.
                style.setSpan(blackSpan,0,had_send_text.length()-account.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(blueSpan,had_send_text.length()-account.length(),had_send_text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                had_send_email_tv.setText(style);
                // The notice text is built before validation, but it only becomes visible after a
                // successful response.
                if(EmailTool.isEmail(account)){
                    EventBus.getDefault().unregister(this,
                            RegisterbyemailResponse.class);
                    EventBus.getDefault().register(this,RegisterbyemailResponse.class);
                    HealthyResetPassWordSession session=new HealthyResetPassWordSession(account,"");
                    SimpleHttpSchedualer.ansycSchedual(this,session);
                    waitDialogUtil.showDialog();
                }else{
                    ToastUtil.showShortToast(mContext,getString(R.string.tip_email_invlid));
                }
                break;
        }
    }
    private String account;

    /**
     * Logs any sub-errors, unregisters so one response is handled per submit, and closes the
     * dialog.
     */
    public void onEvent(RegisterbyemailResponse reponse) {
        Log.i("RegisterbyemailResponse",reponse.toString());
        if(reponse.getSubErrors()!=null && reponse.getSubErrors().size()>0){
            for(int i=0;i<reponse.getSubErrors().size();i++){
                Log.i("subEffors",reponse.getSubErrors().get(i).toString());
            }
        }
        EventBus.getDefault().unregister(this,
                RegisterbyemailResponse.class);

        waitDialogUtil.dismissDialog();
        EventBus.getDefault().unregister(this,
                RegisterbyemailResponse.class);

        // Error "0" means the reset email was sent.
        if(reponse.getError().trim().equals("0")){
            enter_account_view.setVisibility(View.GONE);
            had_send_emial_view.setVisibility(View.VISIBLE);
        }else{
            String remind_text = null;
            if(reponse.getError().trim().equals("-1000")){
                remind_text=getString(R.string.str_server_cannot_user);
                Toast.makeText(this, remind_text, Toast.LENGTH_LONG).show();
            }else{
                // Uses the message of the first sub-error as the code. EMAIL_DOES_NOT_EXIST maps
                // to a local "not registered" string; a null code shows no toast.
                String code = null;
                if(reponse.getSubErrors()!=null && reponse.getSubErrors().size()>0){
                    code = reponse.getSubErrors().get(0).getMessage();
                }

                remind_text = code;
                if("isv.user-resetpasswordbyemail-service-error:EMAIL_DOES_NOT_EXIST".equals(code))
                    remind_text = getString(R.string.str_email_has_not_regin);
                if(remind_text !=null)
                    Toast.makeText(this, remind_text, Toast.LENGTH_LONG).show();
            }

        }
    }
}
