/*
 * Declares a page-ready callback plus setters for a redirect's source and target.
 */
package com.cocos.server;

public interface IBrowserRedirector
{
    void onPageReady(final String url);

    void setRedirectSource(String src);

    void setRedirectTarget(String target);
}
