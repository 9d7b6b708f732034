package com.alsavan.fanspick;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.messaging.JabberManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts the app afresh: the singletons that outlive an Application in the test JVM
 * are dropped, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() {
        DataModel.mInstance = null;
        JabberManager.mInstance = null;
    }
}
