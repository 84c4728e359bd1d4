package com.ixbevia.magnifying.glass.old_emp;

import com.ixbevia.magnifying.glass.BaseActivity;

/**
 * Common base of the app's screens; consent and ads come from BaseActivity.
 */
public class ScreenActivity extends BaseActivity {
}
