/*
 * Routes page loads to an IBrowser, queuing URLs and HTML strings that arrive before a browser is
 * set and replaying them in arrival order once setBrowser runs. It also acts as the browser's
 * redirector: after setRedirectSource and setRedirectTarget, the next ready page whose URL
 * contains the source is reloaded once with that text replaced.
 */
package com.cocos.server;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Controller for browser loading
 */
public class WebController implements IBrowserRedirector
{

    private IBrowser browser = null;

    /**
     * A queued load: isLink true means data is a URL, and false means it is HTML content.
     */
    private class cPendingData
    {
    	// boolean - is url?
        boolean isLink = true; // or data
        String data = "";

        cPendingData(String data, boolean isLink)
        {
            this.data = data;
            this.isLink = isLink;
        }
    }

    // loads queued until a browser is set
    private ArrayList<cPendingData> pending = new ArrayList<cPendingData>();

    private String _replaceFrom = "";
    private String _replaceTo = "";

    public void setBrowser(IBrowser browser)
    {
        // The old browser stops calling this controller before the new one is wired in.
        if (this.browser != null) this.browser.setRedirector(null);
        this.browser = browser;
        this.browser.setRedirector(this);
        parsePending();
    }

    public IBrowser getBrowser()
    {
        return this.browser;
    }

    /**
     * open url in an external app on the device
     *
     * @param url
     */
    public void showURLOnDeviceAgent(String url)
    {
        Intent intentNoCard = new Intent(Intent.ACTION_VIEW);
        intentNoCard.setData(Uri.parse(url));
        try
        {
            // If no installed app handles the URL, the stack trace is printed and nothing else
            // happens.
            Globals.context.startActivity(intentNoCard);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    // public interface
    public void showURL(String url)
    {
        if (browser != null)
        {
            browser.loadUrl(url);
        }
        else
        {
            pending.add(new cPendingData(url, true));
        }
    }

    public void showData(String data)
    {
        if (browser != null)
        {
            browser.loadData(data, "text/html; charset=UTF-8", null);
        }
        else
        {
            pending.add(new cPendingData(data, false));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intentData)
    {
        // Results that arrive while no browser is set are dropped, not queued.
        if (browser != null)
        {
            browser.handleActivityResult(requestCode, resultCode, intentData);
        }
    }

    // interface implementation
    public void onPageReady(final String _url)
    {
        // Both strings are cleared after one rewrite, so each pair applies once; for example,
        // source "/old/" and target "/new/" turn "a/old/b" into "a/new/b".
        if (_replaceFrom.isEmpty() || _replaceTo.isEmpty() || !_url.contains(_replaceFrom)) return;
        String url = _url.replace(_replaceFrom, _replaceTo);
        browser.loadUrl(url);
        _replaceFrom = "";
        _replaceTo = "";
    }

    public void setRedirectSource(String value)
    {
        _replaceFrom = value;
    }

    public void setRedirectTarget(String value)
    {
        _replaceTo = value;
    }

    private void parsePending()
    {
        int size = pending.size();
        for (int i = 0; i < size; i++)
        {
            // The browser is set by now, so these calls load directly and nothing is queued again.
            cPendingData data = pending.get(i);
            if (data.isLink)
            {
                showURL(data.data);
            }
            else
            {
                showData(data.data);
            }
        }
        pending.clear();
    }

}
