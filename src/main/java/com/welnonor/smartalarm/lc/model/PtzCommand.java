package com.welnonor.smartalarm.lc.model;

/**
 * A LeChange PTZ command: the action, the direction and the speed (duration) of the move.
 */
public class PtzCommand {

    public enum PtzAction {
        Move, Stop
    }

    public enum PtzDirection {
        Left, Up, Right, Down, ZoomIn, ZoomOut
    }

    /** How long one move lasts, in ms. */
    public enum PtzSpeed {
        Short(200), Long(1000);

        private final int duration;

        PtzSpeed(int duration) {
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }
    }

    private final PtzAction action;
    private final PtzDirection direction;
    private PtzSpeed speed = PtzSpeed.Short;

    public PtzCommand(PtzAction action, PtzDirection direction) {
        this.action = action;
        this.direction = direction;
    }

    public PtzAction getAction() {
        return action;
    }

    public PtzDirection getDirection() {
        return direction;
    }

    public PtzSpeed getSpeed() {
        return speed;
    }

    public PtzCommand setSpeed(PtzSpeed speed) {
        this.speed = speed;
        return this;
    }
}
