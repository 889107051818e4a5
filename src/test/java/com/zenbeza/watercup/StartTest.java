package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void opensOnLogin() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Log in", ((TextView) a.findViewById(R.id.title)).getText().toString());
	}
}
