package app.loading.report;

import app.common.Level;
import app.notify.Notifier;

public final class ErrorReporter implements Runnable {
    public final WebAppPresenter status;

    public ErrorReporter(final WebAppPresenter status) {
        this.status = status;
    }

    @Override
    public final void run() {
        // Notifies only when the view model is ready; otherwise this run does nothing.
        if (status.viewModel.isReady()) {
            Notifier.notify(status.getAppBar(), Level.ERROR);
        }
    }
}
