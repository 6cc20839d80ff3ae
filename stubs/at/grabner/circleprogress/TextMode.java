// Stand-in for Circle-Progress-View's TextMode (at.grabner.circleprogress): what the centre text
// shows; the app uses only the percentage.
package at.grabner.circleprogress;

public enum TextMode {
    PERCENT
}
