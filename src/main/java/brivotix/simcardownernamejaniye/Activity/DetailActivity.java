/*
 * Shows three how-to steps for one entry chosen by the "position" extra, building each text from
 * MainActivity.names and the link array at that same index. The steps are rendered as HTML and the
 * intro as plain text. A button opens the entry's store link, and the back image returns to the
 * previous screen.
 */
package brivotix.simcardownernamejaniye.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brivotix.simcardownernamejaniye.R;

public class DetailActivity extends AppCompatActivity {
    ImageView back;
    Button bt_link;
    private TextView txtDetail,txtStep1Value, txtStep2Value, txtStep3Value;
    private String detail,step1,step2,step3;
    private int position;

    private ImageView img1, img2, img3;
    /**
     * Indexed in step with MainActivity.names by the "position" extra; a position outside this
     * array makes bindview and the link button throw.
     */
    public String[] applinks = {
            "https://play.google.com/store/apps/details?id=com.myairtelapp",
            "https://play.google.com/store/apps/details?id=com.aircel.pocketassist",
            "https://play.google.com/store/apps/details?id=com.ideacellular.myidea",
            "https://play.google.com/store/apps/details?id=com.mventus.selfcare.activity",
            "https://play.google.com/store/apps/details?id=com.telenor.india",
            "https://play.google.com/store/apps/details?id=com.selfcare.tatadocomo",
            "https://play.google.com/store/apps/details?id=com.rts.ic.ym",
            "https://play.google.com/store/apps/details?id=com.jio.myjio&hl=en"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // bindview needs the layout set above, because it looks up the views and fills them at
        // once.
        bindview();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    private void bindview() {
        txtDetail = (TextView) findViewById(R.id.txtDetail);
        txtStep1Value = (TextView) findViewById(R.id.txtStep1Value);
        txtStep2Value = (TextView) findViewById(R.id.txtStep2Value);
        txtStep3Value = (TextView) findViewById(R.id.txtStep3Value);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        back = (ImageView) findViewById(R.id.back);
        bt_link = (Button) findViewById(R.id.bt_link);

        // Bundle.getInt returns 0 when the key is absent, so a missing position shows the first
        // entry.
        position = getIntent().getExtras().getInt("position");

        detail = "Namastey Dosto ! Iss app se aap is tarah se pata kar sakte hain ki Apka Sim Card kiske name par registered hai ? Agar aapke paas " + MainActivity.names[position] + " ka sim card hai toh aap badi hi aasaani se apne phone Se hi ye Jaan sakte hain ki apka Mobile number kiske name par registered hai.\nFollow the below steps.";
        // This string and the next two are HTML for Html.fromHtml below, where each br tag becomes
        // a line break; the intro stays plain text, so its newline escape prints as a newline.
        step1 = "Step1: Go to " + MainActivity.names[position] + " app. <br> if app not installed then install from below link <br> <a href=" + applinks[position] + "></a>";
        step2 = "Step2: Open " + MainActivity.names[position] + " app. then jiska owner name aap pata lagana chahte ho uska mobile no enter kare";
        step3 = "Step3: Verify your " + MainActivity.names[position] + " Mobile no via Otp.then open side menu to see your mobile no owner name";

        bt_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link at the same position is read when the button is tapped and opened with
                // an ACTION_VIEW intent.
                String applink = applinks[position];
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(applink));
                startActivity(i);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed, which only calls the default back behaviour, so the
                // arrow and the back key act the same.
                onBackPressed();
            }
        });
        txtStep1Value.setText(Html.fromHtml(step1));
        txtStep2Value.setText(Html.fromHtml(step2));
        txtStep3Value.setText(Html.fromHtml(step3));
        txtDetail.setText(detail);
        // The two step images are fixed and the same for every position.
        img2.setImageResource(R.drawable.aaaaa);
        img3.setImageResource(R.drawable.bbbbb);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
