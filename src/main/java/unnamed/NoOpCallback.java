package unnamed;

/**
 * Does nothing; isStarted reports false even after start.
 */
public class NoOpCallback implements AppStarter {
    @Override
    public void start() {
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void stop() {
    }
}
