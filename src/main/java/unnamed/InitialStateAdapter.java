/*
 * Thin BaseTask subclass that only passes its chart element to the base constructor.
 */
package unnamed;

class InitialStateAdapter extends BaseTask {
    public InitialStateAdapter(ChartElement operator) {
        super(operator);
    }
}
