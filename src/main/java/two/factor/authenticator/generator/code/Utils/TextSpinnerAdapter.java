package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import two.factor.authenticator.generator.code.R;

/**
 * Spinner adapter over a string array resource. Each item, shown or dropped down, is the
 * TextView of list_item_spinner; the item id is its position.
 */
public class TextSpinnerAdapter extends ArrayAdapter<String> {

    public TextSpinnerAdapter(Context context, int arrayRes) {
        super(context, R.layout.list_item_spinner, context.getResources().getStringArray(arrayRes));
        setDropDownViewResource(R.layout.list_item_spinner);
    }
}
