/*
 * Wraps one Activity Result API registration so that each launch call can bring its own callback.
 * The constructor registers once, with a dispatcher that passes the result to whatever callback
 * the latest launch stored. launch stores the callback first and then starts the launcher. Only
 * one callback is held, so a second launch before the first result replaces it, and a result that
 * arrives when none was set is dropped.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Activity Result API launcher that takes its result callback at launch time instead of at
 * registration. Register it while the activity is constructed (a field initializer).
 */
public class BetterActivityResult<Input, Result> {

    private final ActivityResultLauncher<Input> launcher;
    /**
     * Written by launch and read by the dispatcher; it stays null until the first launch.
     */
    private OnActivityResult<Result> onActivityResult;

    private BetterActivityResult(ActivityResultCaller caller, ActivityResultContract<Input, Result> contract) {
        launcher = caller.registerForActivityResult(contract, result -> {
            if (onActivityResult != null) {
                onActivityResult.onActivityResult(result);
            }
        });
    }

    public static BetterActivityResult<Intent, ActivityResult> registerActivityForResult(ActivityResultCaller caller) {
        return new BetterActivityResult<>(caller, new ActivityResultContracts.StartActivityForResult());
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }
}
