/*
 * Observable holder for view mode, title and progress integers. Each setter stores its value and,
 * when its flag is true, notifies with its own code: 1023 for mode, 1024 for title, 1022 for
 * progress.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class ViewStateModel
        extends SimpleObservable<ViewStateModel>
{
    private int mode;
    private int title;

    public int getMode()
    {
        return this.mode;
    }

    public void setMode(final int mode,
                        final boolean... asObservable)
    {
        this.mode = mode;

        if (asObservable.length > 0 && asObservable[0]) {
            notifyObservers(1023);
        }
    }

    public void setTitle(final int title,
                         final boolean... asObservable)
    {
        this.title = title;

        // A title of -1 is stored but never notifies, even when the flag is true.
        if (title != -1 && asObservable.length > 0 && asObservable[0]) {
            notifyObservers(1024);
        }
    }

    public int getTitle()
    {
        return this.title;
    }

    // step progress of the send-money flow, in percent (SendMoneyLayout's progress bar)
    private int progress;

    public int getProgress()
    {
        return this.progress;
    }

    public void setProgress(final int progress,
                            final boolean... asObservable)
    {
        // Stored as given, with no range check against 0–100.
        this.progress = progress;

        if (asObservable.length > 0 && asObservable[0]) {
            notifyObservers(1022);
        }
    }
}
