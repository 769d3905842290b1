package com.quameto.android.solitaires;

public class CardAppConfig {
    /**
     * One shared instance, so a test that flips a flag changes it for the whole app.
     */
    private final FeaturesConfig featuresConfig = new FeaturesConfig();

    public FeaturesConfig getFeaturesConfig() {
        return featuresConfig;
    }

    public static class FeaturesConfig {
        // Play Games features are on in this build.
        public boolean gPlusEnabled = true;
    }
}
