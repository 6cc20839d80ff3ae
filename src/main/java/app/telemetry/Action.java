package app.telemetry;

/**
 * A single parameterless unit of work.
 */
interface Action {
    void execute();
}
