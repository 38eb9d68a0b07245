/*
 * Runnable that posts an error-level notification on the presenter's app bar, but only when its
 * view model reports ready.
 */
package app.loading.report;

import app.common.Level;
import app.notify.Notifier;

public final class ErrorReporter implements Runnable {
    public final WebAppPresenter presenter;

    public ErrorReporter(final WebAppPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void run() {
        // When not ready, the run does nothing and nothing is retried.
        if (presenter.viewModel.isReady()) {
            Notifier.notify(presenter.getAppBar(), Level.ERROR);
        }
    }
}
