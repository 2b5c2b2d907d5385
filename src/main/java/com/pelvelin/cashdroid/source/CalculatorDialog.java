/*
 * Pop-up four-function calculator that edits a BigDecimal and hands the result to a
 * DecimalCallback when OK is pressed. Digit and point keys build the input string, and operator
 * keys go through applyFunction, which calls evaluate to fold input into number using the pending
 * op, or lastOp when op is EQUALS. waitingForNextDigit records that the last key was an operator,
 * so the next digit starts a fresh input. All five state fields round-trip through the
 * instance-state Bundle.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class CalculatorDialog extends Dialog implements View.OnClickListener {
    private BigDecimal number;
    private String input;
    /**
     * The operation that pressing = repeats; it is used in evaluate whenever op is EQUALS.
     */
    private Operator lastOp;
    private Operator op;
    private DecimalCallback resultListener;
    private EditText screen;
    private boolean waitingForNextDigit;

    protected CalculatorDialog(final Context context, final DecimalCallback callback) {
        super(context);
        waitingForNextDigit = false;
        lastOp = Operator.EQUALS;
        input = "0";
        op = Operator.EQUALS;
        resultListener = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calculator);
        screen = (EditText)findViewById(R.id.calc_display);
        bindClick(R.id.calc_digit_0, this);
        bindClick(R.id.calc_digit_1, this);
        bindClick(R.id.calc_digit_2, this);
        bindClick(R.id.calc_digit_3, this);
        bindClick(R.id.calc_digit_4, this);
        bindClick(R.id.calc_digit_5, this);
        bindClick(R.id.calc_digit_6, this);
        bindClick(R.id.calc_digit_7, this);
        bindClick(R.id.calc_digit_8, this);
        bindClick(R.id.calc_digit_9, this);
        bindClick(R.id.calc_point, this);
        bindClick(R.id.calc_add, this);
        bindClick(R.id.calc_subtract, this);
        bindClick(R.id.calc_multiply, this);
        bindClick(R.id.calc_divide, this);
        bindClick(R.id.calc_equals, this);
        bindClick(R.id.calc_clear, this);
        bindClick(R.id.calc_ok, this);
        bindClick(R.id.calc_cancel, this);
        // With op and lastOp both EQUALS, this copies input "0" into number, which is null until
        // this call, and shows 0.
        evaluate();
    }

    private void evaluate() {
        BigDecimal operand = new BigDecimal(input);
        try {
            // Trace of 5 + 3 = =: + loads 5 into number, and the first = adds input 3 to give 8,
            // then moves SUM into lastOp. The second = finds op EQUALS, so it uses lastOp and adds
            // 3 again to give 11.
            switch (CalculatorDialog.getOrdinalMap()[(op == Operator.EQUALS ? lastOp : op).ordinal()]) {
                case 2:
                    number = number.add(operand);
                    break;
                case 3:
                    number = number.subtract(operand);
                    break;
                case 4:
                    number = number.multiply(operand);
                    break;
                case 5:
                    // Division keeps 12 fraction digits. Dividing by zero throws, and the catch
                    // shows "E" and resets the state to zero.
                    number = number.divide(operand, 12, RoundingMode.HALF_UP);
                    break;
                default:
                    number = operand;
                    break;
            }
            // A zero result such as 0.000 becomes BigDecimal.ZERO so it displays as 0.
            // toPlainString keeps 1000, which is 1E+3 after stripping, out of exponent form.
            number = (number.signum() != 0) ? number.stripTrailingZeros() : BigDecimal.ZERO;
            screen.setText(number.toPlainString());
        } catch (Exception ex) {
            resetTo(null, "E");
        }
    }

    /**
     * Maps each Operator ordinal to its case in evaluate: EQUALS 1, SUM 2, SUB 3, MUL 4, DIV 5.
     * Any other constant stays 0 and takes the default branch. The array is built on first use and
     * cached in ordinalMap.
     */
    private static int[] getOrdinalMap() {
        int[] map = ordinalMap;
        if (map == null) {
            map = new int[Operator.values().length];
            try {
                map[Operator.DIV.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[Operator.EQUALS.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[Operator.MUL.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[Operator.SUB.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                map[Operator.SUM.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }
            ordinalMap = map;
        }
        return map;
    }

    private static int[] ordinalMap;

    public final void setValue(final BigDecimal value) {
        resetTo(value, null);
    }

    @Override
    public final void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.calc_ok) {
            // After an operator key, number already holds the result; otherwise the typed input is
            // folded in first. For example, 5 + OK returns 5.
            if (!waitingForNextDigit) {
                evaluate();
            }

            resultListener.accept(number);
            dismiss();
        } else if (id == R.id.calc_cancel) {
            dismiss();
        } else if (id == R.id.calc_digit_0) {
            appendInput("0");
        } else if (id == R.id.calc_digit_1) {
            appendInput("1");
        } else if (id == R.id.calc_digit_2) {
            appendInput("2");
        } else if (id == R.id.calc_digit_3) {
            appendInput("3");
        } else if (id == R.id.calc_digit_4) {
            appendInput("4");
        } else if (id == R.id.calc_digit_5) {
            appendInput("5");
        } else if (id == R.id.calc_digit_6) {
            appendInput("6");
        } else if (id == R.id.calc_digit_7) {
            appendInput("7");
        } else if (id == R.id.calc_digit_8) {
            appendInput("8");
        } else if (id == R.id.calc_digit_9) {
            appendInput("9");
        } else if (id == R.id.calc_point) {
            appendInput(".");
        } else if (id == R.id.calc_add) {
            applyFunction(Operator.SUM);
        } else if (id == R.id.calc_subtract) {
            applyFunction(Operator.SUB);
        } else if (id == R.id.calc_multiply) {
            applyFunction(Operator.MUL);
        } else if (id == R.id.calc_divide) {
            applyFunction(Operator.DIV);
        } else if (id == R.id.calc_equals) {
            applyFunction(Operator.EQUALS);
        } else if (id == R.id.calc_clear) {
            resetTo(null, null);
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window spans the full width, and the soft keyboard stays hidden even though the
        // display is an EditText.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public final void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match those written in onSaveInstanceState.
        waitingForNextDigit = savedInstanceState.getBoolean("LastKeyWasFunction");
        lastOp = (Operator)savedInstanceState.getSerializable("LastFunction");
        number = (BigDecimal)savedInstanceState.getSerializable("Value1");
        input = savedInstanceState.getString("Value2");
        op = (Operator)savedInstanceState.getSerializable("Function");
    }

    @Override
    public final Bundle onSaveInstanceState() {
        Bundle savedInstanceState = super.onSaveInstanceState();
        savedInstanceState.putBoolean("LastKeyWasFunction", waitingForNextDigit);
        savedInstanceState.putSerializable("LastFunction", lastOp);
        savedInstanceState.putSerializable("Value1", number);
        savedInstanceState.putString("Value2", input);
        savedInstanceState.putSerializable("Function", op);
        return savedInstanceState;
    }

    private void bindClick(final int resourceId, final View.OnClickListener listener) {
        findViewById(resourceId).setOnClickListener(listener);
    }

    private void applyFunction(final Operator operator) {
        // = always evaluates, while another operator evaluates only if a digit was typed since the
        // last key. So 5 + × replaces + with × without applying it, and a following 2 = gives 10.
        if ((operator == Operator.EQUALS) || (!waitingForNextDigit)) {
            evaluate();
        }

        waitingForNextDigit = true;
        // lastOp changes only when op holds a real operator, so after = it keeps the operation
        // that the next = repeats.
        lastOp = (op == Operator.EQUALS) ? lastOp : op;
        op = operator;
    }

    private void appendInput(final String newPart) {
        if (waitingForNextDigit) {
            waitingForNextDigit = false;
            input = "0";
            // A digit after = starts a new calculation and drops the old result; after any other
            // operator, number is kept as the left operand.
            if (op == Operator.EQUALS) {
                number = BigDecimal.ZERO;
                lastOp = Operator.EQUALS;
            }
        }

        // A point is added at most once, and a lone "0" is replaced by the first digit so no
        // leading zero remains.
        if (newPart.equals(".")) {
            if (input.indexOf('.') < 0) {
                input = input + ".";
            }
        } else if (input.equals("0")) {
            input = newPart;
        } else {
            input += newPart;
        }

        screen.setText(input);
    }

    private void resetTo(final BigDecimal value, final String display) {
        waitingForNextDigit = false;
        lastOp = Operator.EQUALS;
        number = BigDecimal.ZERO;
        // setValue seeds input rather than number, so 12.50 becomes "12.5" and the next evaluate,
        // from OK or an operator, loads it into number. When display is non-null, such as "E", it
        // is shown instead of input.
        input = (value == null) || (value.signum() == 0) ? "0" : value.stripTrailingZeros().toPlainString();
        op = Operator.EQUALS;
        screen.setText(display == null ? input : display);
    }
}
