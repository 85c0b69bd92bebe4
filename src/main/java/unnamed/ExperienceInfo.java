/*
 * Immutable: the constructor sets the four levels in the order forex, CFD, futures, stocks, and
 * the getters only read them back. Callers must keep that argument order, since all four are ints
 * and a swap still compiles.
 */
package unnamed;

/**
 * The trading experience a real account's registration gives, as list positions (0 none).
 */
public class ExperienceInfo {
    private final int forex;
    private final int cfd;
    private final int futures;
    private final int stocks;

    public ExperienceInfo(int forex, int cfd, int futures, int stocks) {
        this.forex = forex;
        this.cfd = cfd;
        this.futures = futures;
        this.stocks = stocks;
    }

    public int getForex() {
        return forex;
    }

    public int getCfd() {
        return cfd;
    }

    public int getFutures() {
        return futures;
    }

    public int getStocks() {
        return stocks;
    }
}
