/*
 * Keeps at most two picked attributes, each from a different attribute class, and reports every
 * change to one listener. select puts the newest pick in selection1 and moves or drops the older
 * one. It reports the dropped pick as inactive, then the new pick as active, then that the pair
 * has settled. reset clears both picks and reports them before calling onReset. Each Attribute
 * constant pairs a class name with HIGH or LOW.
 */
package hpi.dyadgame;

public class DyadState {

    /**
     * Two constants share each class name. The class name is used to match picks of one class and
     * to build resource keys; for example, PRUDENCE_LOW gives "PrudenceLOW" from toKey.
     */
    public enum Attribute {
        ADJUSTMENT_HIGH ("Adjustment", HighLow.HIGH),
        ADJUSTMENT_LOW ("Adjustment", HighLow.LOW),
        AMBITION_HIGH ("Ambition", HighLow.HIGH),
        AMBITION_LOW ("Ambition", HighLow.LOW),
        INQUISITIVE_HIGH ("Inquisitive", HighLow.HIGH),
        INQUISITIVE_LOW ("Inquisitive", HighLow.LOW),
        SENSITIVITY_HIGH ("InterpersonalSensitivity", HighLow.HIGH),
        SENSITIVITY_LOW ("InterpersonalSensitivity", HighLow.LOW),
        LEARNING_HIGH ("LearningApproach", HighLow.HIGH),
        LEARNING_LOW ("LearningApproach", HighLow.LOW),
        PRUDENCE_HIGH ("Prudence", HighLow.HIGH),
        PRUDENCE_LOW ("Prudence", HighLow.LOW),
        SOCIABILITY_HIGH ("Sociability", HighLow.HIGH),
        SOCIABILITY_LOW ("Sociability", HighLow.LOW);

        private final HighLow highLow;
        private final String attributeClass;

        Attribute(String attributeClass, HighLow highLow) {
            this.highLow = highLow;
            this.attributeClass = attributeClass;
        }

        @Override
        public String toString() {
            return "Attribute{" +
                    "STATE_NAME='" + name() + '\'' +
                    "attributeClass='" + attributeClass + '\'' +
                    '}';
        }

        public String getAttributeClass() {
            return attributeClass;
        }

        public String toKey() {
            return attributeClass + highLow.name();
        }
    }
    public enum HighLow {HIGH, LOW}

    private Attribute selection1;
    private Attribute selection2;

    private ISelectionListener listener;

    public DyadState(ISelectionListener listener) {
        this.listener = listener;
    }

    public void setListener(ISelectionListener listener) {
        this.listener = listener;
    }

    public synchronized void reset() {
        Attribute[] inactiveSelections = null;

        // Only non-null picks are reported, so the array holds zero, one or two entries.
        if(selection1 != null && selection2 != null) {
            inactiveSelections = new Attribute[] {selection1, selection2};
        } else if(selection1 != null) {
            inactiveSelections = new Attribute[] {selection1};
        } else if(selection2 != null) {
            inactiveSelections = new Attribute[] {selection2};
        } else {
            inactiveSelections = new Attribute[0];
        }

        selection1 = null;
        selection2 = null;

        // The listener must be set; dropped picks are reported before onReset.
        listener.onSelectionsInactive(inactiveSelections);
        listener.onReset();
    }

    /**
     * Sets a selection active and deactivates the preexisting selection of the same class if one exists.
     * i.e. selecting {@link Attribute#ADJUSTMENT_LOW} overwrites and deactivates a previous selection of {@link Attribute#ADJUSTMENT_HIGH}
     * @param selection Selection to be set
     */
    public synchronized void select(Attribute selection) {
        // A pick of the same class as selection1 replaces it in place. A pick of the same class as
        // selection2 moves the old selection1 down and goes first. Otherwise the pair shifts and
        // the old selection2, possibly null, is dropped; from (AMBITION_HIGH, PRUDENCE_LOW),
        // picking SOCIABILITY_LOW gives (SOCIABILITY_LOW, AMBITION_HIGH) and reports PRUDENCE_LOW
        // inactive.
        if(selection1 != null && selection1.attributeClass.equals(selection.attributeClass)) {
            Attribute copyOfSelection1 = selection1;

            selection1 = selection;

            listener.onSelectionsInactive(copyOfSelection1);
        } else if(selection2 != null && selection2.attributeClass.equals(selection.attributeClass)) {
            Attribute copyOfSelection2 = selection2;

            selection2 = selection1;
            selection1 = selection;

            listener.onSelectionsInactive(copyOfSelection2);
        } else {
            Attribute copyOfSelection2 = selection2;

            selection2 = selection1;
            selection1 = selection;

            listener.onSelectionsInactive(copyOfSelection2);
        }

        // Picking an attribute that is already held reports it inactive and then active again.
        listener.onSelectionActive(selection);
        listener.onSelectionSettled();
    }

    public Attribute getSelection1() {
        return selection1;
    }

    public Attribute getSelection2() {
        return selection2;
    }

    public boolean isReset() {
        return selection1 == null && selection2 == null;
    }

    @Override
    public String toString() {
        return "DyadState{" +
                "selection2=" + selection2 +
                ", selection1=" + selection1 +
                '}';
    }
}
