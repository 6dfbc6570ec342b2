/*
 * Starts LoginActivity under Robolectric and prints the server URL and the text and hint of each
 * TextView in the window, so the start screen can be read from the command line.
 */
package com.android.openstar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.openstar.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 在宿主 Robolectric 中启动 App（后台替身在本机运行），打印启动页显示的内容：
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("OpenStar " + activity.getClass().getSimpleName() + " (server " + server.url() + "):");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the tree depth-first. A TextView, including subclasses such as Button and EditText,
     * prints one line; a ViewGroup recurses into its children in order; other views print nothing.
     * indent never grows, so the output is flat.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + textView.getText() + "\""
                    + (textView.getHint() == null ? "" : " hint \"" + textView.getHint() + "\""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
