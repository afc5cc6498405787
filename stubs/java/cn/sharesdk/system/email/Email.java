package cn.sharesdk.system.email;

/** Stand-in for ShareSDK (not served here): the platform's name, as the share menu knows it. */
public class Email {
    public static final String NAME = "Email";
}
