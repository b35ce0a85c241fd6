/*
 * Shows the about screen inside the shared drawer layout and turns taps on its icons into outside
 * actions: two icons open social profile pages in a viewer app, one composes a support email, one
 * opens the vendor website, one goes back and one opens the side drawer. A single click listener
 * serves all six views and picks the action by view id, so a new icon needs both a case in the
 * switch and a setOnClickListener call at the end.
 */
package com.app.iTrackFMS.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.util.OpenActivity;

public class ActivityAbout extends ActivityBaseDrawer
{
    ImageView icLinkedIn, ivFB, ivEmail, ivWeb, ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The about layout is added into mainContent, which the parent class only assigns in its
        // own onCreate, so super.onCreate must run before this line.
        getLayoutInflater().inflate(R.layout.activity_about, mainContent);
        openActivity = new OpenActivity(this);

        icLinkedIn = findViewById(R.id.icLinkedIn);
        ivFB = findViewById(R.id.ivFB);
        ivEmail = findViewById(R.id.ivEmail);
        ivWeb = findViewById(R.id.ivWeb);
        ivBack = findViewById(R.id.ivBackGMgm);

        ImageView ivSideMenu = findViewById(R.id.ivSideMenu);

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.icLinkedIn:
                    {
                        Intent toLinkedIn = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/example-vendor/"));
                        startActivity(toLinkedIn);
                        break;
                    }
                    case R.id.ivFB:
                    {
                        Intent toFB = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleVendor"));
                        startActivity(toFB);
                        break;
                    }
                    case R.id.ivEmail:
                        // The subject is the app name followed by the words customer support.
                        String subject = getString(R.string.app_name) + " customer support";
                        String[] EmailAddress = {"helpdesk@vendor.example"};
                        // The mailto URI limits matching apps to email clients for ACTION_SENDTO,
                        // and the same address is also passed as EXTRA_EMAIL; the chooser lets the
                        // user pick one of them.
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "helpdesk@vendor.example", null));
                        email.putExtra(Intent.EXTRA_EMAIL, EmailAddress);
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        startActivity(Intent.createChooser(email, "Send email..."));
                        break;

                    case R.id.ivWeb:
                        Intent toWeb = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/"));
                        startActivity(toWeb);
                        break;
                    case R.id.ivBackGMgm:
                        // This goes through the parent's onBackPressed, which closes an open
                        // drawer first instead of leaving the screen.
                        onBackPressed();
                        break;
                    case R.id.ivSideMenu:
                        // drawerLayout and leftDrawer belong to the parent layout, so this works
                        // only after super.onCreate has assigned them.
                        drawerLayout.openDrawer(leftDrawer);
                        break;
                    default:
                        break;
                }
            }
        };
        icLinkedIn.setOnClickListener(onClickListener);
        ivFB.setOnClickListener(onClickListener);
        ivEmail.setOnClickListener(onClickListener);
        ivWeb.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
        ivSideMenu.setOnClickListener(onClickListener);
    }
}
