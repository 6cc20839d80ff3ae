package app.telemetry;

/**
 * Releases the ReleaseCounter reference of a collector when it has finished.
 */
final class CollectorRelease implements Action {

    /**
     * Each collector that finishes gives back one reference, and the release of the last one runs
     * the listener.
     */
    @Override
    public void execute() {
        ReleaseCounter.releaseRef();
    }
}
