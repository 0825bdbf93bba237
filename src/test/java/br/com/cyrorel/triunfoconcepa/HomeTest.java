package br.com.cyrorel.triunfoconcepa;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsWeatherOfTheServer() throws Exception {
        waitFor("weather shown", () -> texts(activity.defaultView).contains("Parcialmente nublado 24º"));
        assertTrue(activity.isShownScreen(activity.defaultView));
    }
}
