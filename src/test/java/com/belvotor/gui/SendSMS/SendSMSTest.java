package com.belvotor.gui.SendSMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;

import com.belvotor.testsupport.AppHost;
import com.belvotor.testsupport.Modules;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** The SMS screen sends its test message to its test number and tells when the radio has sent it. */
@RunWith(RobolectricTestRunner.class)
public class SendSMSTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // a SIM that sends SMS
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void the_message_goes_to_the_number_and_the_screen_confirms_it_once_sent() throws Exception {
        host.loginAs("controleur", "ctrl2024");
        Modules.tap(host, Modules.openSession(host, "Port de Rouen - Navire Atlantic"), "SMS");
        SendSMS screen = host.waitFor(SendSMS.class);

        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0600000000", sms.getDestinationAddress());
        assertEquals(List.of("test msg"), sms.getParts());
        assertEquals(List.of("Envoi du sms à 0600000000"), AppHost.texts(screen));

        sms.getSentIntents().get(0).send(host.app, Activity.RESULT_OK, null);   // the radio reports the part sent
        host.step();
        assertEquals(List.of("Message(s) correctement envoyé(s)"), AppHost.texts(screen));
    }

    @Test
    public void coming_back_to_the_screen_does_not_send_the_message_again() throws Exception {
        host.loginAs("controleur", "ctrl2024");
        Modules.tap(host, Modules.openSession(host, "Port de Rouen - Navire Atlantic"), "SMS");
        host.waitFor(SendSMS.class);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertEquals("0600000000", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());

        sms.clearLastSentMultipartTextMessageParams();
        host.sleepAndWake();   // the phone sleeps and wakes on the screen
        assertNull(sms.getLastSentMultipartTextMessageParams());
    }
}
