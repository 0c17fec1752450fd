// Host stand-in: the context that the validators of one operation share: the results of all of
// them, the running one's included.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateContext {
    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }

    public static class ValidateResultCollection {
        private final List<ValidateResult> validateErrors = new ArrayList<>();

        public List<ValidateResult> getValidateErrors() {
            return validateErrors;
        }
    }
}
