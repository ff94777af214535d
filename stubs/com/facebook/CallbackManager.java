/*
 * Stand-in for the Facebook SDK's login callback manager (com.facebook:facebook-core). Facebook
 * login needs a Facebook app id (an account), so it signs nobody in: the manager carries no
 * result, and the data manager answers every Facebook login as not done.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
