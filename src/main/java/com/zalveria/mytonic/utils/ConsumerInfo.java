/*
 * Holds a consumer token and its secret as two separate mutable strings, each null until its
 * setter is called.
 */
package com.zalveria.mytonic.utils;

public class ConsumerInfo {
    private String consumerToken;

    public String getConsumerToken() {
        return consumerToken;
    }

    public void setConsumerToken(String token) {
        this.consumerToken = token;
    }

    private String consumerTokenSecret;

    public String getConsumerTokenSecret() {
        return consumerTokenSecret;
    }

    public void setConsumerTokenSecret(String secret) {
        this.consumerTokenSecret = secret;
    }
}
