package tallaVan;

/**
 *     Exception for expression evaluation
 */

    class ExpressionException extends Exception
    {
        /**
         * Carries the message saying why evaluating an expression failed.
         */
        ExpressionException (String msg)
        {
            super(msg);
        }
    }
