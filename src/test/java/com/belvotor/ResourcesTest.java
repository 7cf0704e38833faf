package com.belvotor;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource pipeline: an app layout inflates with the views under the ids of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void login_layout_holds_its_views_under_the_committed_ids() {
        Application app = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.login, null);
        assertTrue(root.findViewById(R.id.Login) instanceof EditText);
        assertTrue(root.findViewById(R.id.Pwd) instanceof EditText);
        assertTrue(root.findViewById(R.id.logo_connect) instanceof ImageView);
        assertTrue(root.findViewById(R.id.ButtonSendFeedback) instanceof Button);
        assertTrue(root.findViewById(R.id.Textnotif) instanceof TextView);
    }
}
