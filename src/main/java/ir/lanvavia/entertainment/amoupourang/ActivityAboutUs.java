/*
 * Shows the about screen as a full-screen, portrait page that keeps the display awake, and wires
 * three taps. The other-products button calls G.instance.openDeveloperPage, the share icon calls
 * G.instance.shareApp, and the privacy text opens the policy page in whatever app handles web
 * links. Which controls are shown depends on the static G.marketId.
 */
package ir.lanvavia.entertainment.amoupourang;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityAboutUs extends AppCompatActivity {

    public Button otherProductButton;
    public TextView headerText, explainText, privacyText;
    public ImageView shareImage;

    /**
     * Must run after setContentView, because findViewById searches the inflated activity_about_us
     * layout and returns null before it exists.
     */
    public void initViews() {
        otherProductButton = findViewById(R.id.btnOtherProduct);
        headerText = findViewById(R.id.txtHeader);
        explainText = findViewById(R.id.txtExplainAbout1);
        privacyText = findViewById(R.id.txtPrivacy);
        shareImage = findViewById(R.id.imgShare);
        adLayout = findViewById(R.id.lnrAdmob);

    }

    LinearLayout adLayout;


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since the framework
        // refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_about_us);
        this.initViews();

        // For the default marketId 4, the first block hides the button and makes the icon
        // invisible, then the second block shows the icon again, so only share remains. INVISIBLE,
        // unlike GONE, keeps the icon's space in the layout. openDeveloperPage only acts for ids 1
        // and 2, which are the only ids where the button stays.
        if (G.marketId > 2) {
            otherProductButton.setVisibility(View.GONE);
            shareImage.setVisibility(View.INVISIBLE);
        }
        if (G.marketId == 4) {
            shareImage.setVisibility(View.VISIBLE);
        }
        otherProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickAnimFast and instance are static values set in G.onCreate, and the
                // application's onCreate runs before any activity is created.
                v.startAnimation(G.clickAnimFast);
                G.instance.openDeveloperPage();
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(G.clickAnimFast);
                G.instance.shareApp(ActivityAboutUs.this);
            }
        });
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(G.clickAnimFast);
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://app-privacy.example/p/privacy-policy.html")));
            }
        });


    }
}
