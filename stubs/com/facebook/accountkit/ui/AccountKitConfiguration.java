// Stand-in for Facebook Account Kit's AccountKitConfiguration, written from the app's calls: the
// settings the app passes to AccountKitActivity under AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public class AccountKitConfiguration implements Serializable {

    private final UIManager uiManager;

    private AccountKitConfiguration(UIManager uiManager) {
        this.uiManager = uiManager;
    }

    UIManager getUIManager() {
        return uiManager;
    }

    /** The login type and response type are PHONE and TOKEN, the only ones there are here. */
    public static class AccountKitConfigurationBuilder {
        private UIManager uiManager;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
        }

        public AccountKitConfigurationBuilder setUIManager(UIManager uiManager) {
            this.uiManager = uiManager;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(uiManager);
        }
    }
}
