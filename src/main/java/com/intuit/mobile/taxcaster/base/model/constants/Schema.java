/*
 * Gathers the JSON key names and fixed string values of the screen definition format, grouped into
 * nested interfaces that follow the JSON nesting. Screen reads the two top-level keys,
 * ScreenDetails reads the details keys and ScreenElements reads the element type key. Strings such
 * as type or value recur in different groups because each is looked up inside a different JSON
 * object. As interface fields these are implicitly public static final compile-time constants, so
 * Java copies their values into every class that uses them, and changing one means rebuilding
 * those classes.
 */
package com.intuit.mobile.taxcaster.base.model.constants;

public interface Schema {

    /**
     * Schema for screen begins
     */

    public static final String SCREEN_DETAILS = "screenDetails";
    /**
     * Key of the array of element objects. Screen creates a ScreenElements only when this key is
     * present, and ScreenElements reads the array from the whole screen object.
     */
    public static final String SCREEN_ELEMENTS = "screenElements";

    /**
     * Keys of the screenDetails object. titleTextId, subTitleTextId and icon hold resource names
     * that ScreenDetails resolves to ids, and when a text id resolves to 0 the matching English
     * text is shown instead.
     */
    public interface ScreenDetails {

        public static final String ID = "id";
        public static final String TITLE_TEXT_ID = "titleTextId";
        public static final String EN_TITLE_TEXT = "enTitleText";
        public static final String SUBTITLE_TEXT_ID = "subTitleTextId";
        public static final String EN_SUBTITLE_TEXT = "enSubTitleText";
        public static final String ICON = "icon";

    }

    public interface ScreenElements {

        /**
         * Keys of each element object; ScreenElements reads type to choose which element class is
         * built.
         */
        public interface ScreenElement {

            public static final String TYPE = "type";
            public static final String ID = "id";
            public static final String TEXT_ID = "textId";
            public static final String EN_TEXT = "enText";
            public static final String JS_BINDING = "jsBinding";
            public static final String DEFAULT_VALUE = "defaultValue";

            /**
             * Extra keys for the numberIncrementDecrement type: a lower bound, an upper bound and
             * three named actions tied to them.
             */
            public interface NumberIncrementDecrement {

                public static final String MIN_VALUE = "minValue";
                public static final String MAX_VALUE = "maxValue";
                public static final String VALUE_EXCEED_ACTION = "valueExceedAction";
                public static final String VALUE_SUBCEED_ACTION = "valueSubceedAction";
                public static final String VALUE_WITHIN_LIMIT_ACTION = "valueWithinLimitAction";
            }

            /**
             * Declares no keys and only keeps this type's place in the nesting.
             */
            public interface YesNoInput {

            }

            public interface CurrencyInputScreenElement {
                public static final String CAN_BE_NEGATIVE = "canBeNegative";

            }

            public interface DateInput {

                public static final String FORMAT = "format";
            }

        }

        /**
         * Values of the element type key. Hidden starts with a capital letter, unlike the other
         * values, and ScreenElements keeps elements of that class but never draws them.
         */
        public interface Type {

            public static final String BASE = "base";
            public static final String YES_NO_INPUT = "yesNoInput";
            public static final String NUMBER_INCREMENT_DECREMENT = "numberIncrementDecrement";
            public static final String CURRENCY_INPUT = "currencyInput";
            public static final String DATE_INPUT = "dateInput";
            public static final String GROUP_ELEMENTS = "groupElements";
            public static final String HIDDEN = "Hidden";
        }

        /**
         * Key of an element's validations. The Validation group holds the keys of one validation,
         * and ValidationType holds the values of its type key.
         */
        public static final String VALIDATIONS = "validations";

        public interface Validation {

            public static final String ERROR_MSG_TEXT_ID = "errorMsgTextId";
            public static final String EN_ERROR_MSG = "enErrorMsg";
            public static final String ERROR_ICON = "errorIcon";
            public static final String TYPE = "type";

            public interface MaxValueValidation {

                public static final String DEFAULT_NOW = "now";
                public static final String MAX_VALUE = "maxValue";
            }

            public interface CannotBeEmpty {

            }

        }

        public interface ValidationType {

            public static final String MAX_VALUE_VALIDATION = "maxValueValidation";
            public static final String CANNOT_BE_EMPTY = "cannotBeEmpty";
        }

        /**
         * Key of an element's help object, with its type and helpTopics keys below; each help
         * topic has its own id, text id and English text.
         */
        public static final String HELP = "help";

        public interface Help {

            public static final String TYPE = "type";
            public static final String HELP_TOPICS = "helpTopics";

            public interface HelpTopic {
                public static final String ID = "id";
                public static final String TEXT_ID = "textId";
                public static final String EN_TEXT = "enText";
            }
        }

        /**
         * Key of an element's value-changed observers. The groups below nest the same way as the
         * JSON: observers of type self or other, then two action lists, setValueActions and
         * conditionalActions.
         */
        public static final String VALUE_CHANGED_OBSERVERS = "valueChangedObservers";

        public interface ValueChangedObserver {

            public static final String OBSERVERS = "observers";

            public interface Observers {

                public interface Type {
                    public static final String SELF = "self";
                    public static final String OTHER = "other";
                }

                public interface Observer {
                    public static final String ALIAS = "alias";
                    public static final String TYPE = "type";

                    public interface Self {

                    }

                    public interface Other {
                        public static final String ELEMENT = "element";
                    }
                }

            }

            /* Observer Actions begin */
            public static final String SET_VALUE_ACTIONS = "setValueActions";

            public interface SetValueAction {
                public static final String ELEMENT = "element";
                public static final String EXPRESSION = "expression";
                public static final String FUNCTION = "function";
                public static final String PARAMS = "params";
            }


            public static final String CONDITIONAL_ACTIONS = "conditionalActions";

            public interface ConditionalActions {

                public static final String EXPRESSION = "expression";
                public static final String TRUE_ACTION = "trueAction";
                public static final String FALSE_ACTION = "falseAction";
            }


        }
    }

    /**
     * Screen schema definition ends
     */

    public interface Value {

        /**
         * Key that says how a value is given. Its values are constant, other or expression, and
         * each kind has its own group below with the key that carries its data.
         */
        public static final String TYPE = "type";

        public interface Type {

            public static final String CONSTANT = "constant";
            public static final String OTHER= "other";
            public static final String EXPRESSION = "expression";
        }

        public interface Constant {

            public static final String VALUE = "value";
        }

        /**
         * Holds the same key string as Constant.VALUE, so either constant reads the same JSON
         * member.
         */
        public interface ValueOfConstant {
            public static final String VALUE = "value";
        }

        public interface ValueOfOther {

            public static final String ELEMENT = "element";
        }

        public interface ValueOfExpression {

            public static final String EXPRESSION = "expression";
            public static final String PARAMETERS = "parameters";

            /**
             * Each parameter has a type of constant, other or self plus an alias; constant and
             * other parameters add a value key or an element key.
             */
            public interface Parameters {

                public static final String TYPE = "type";
                public static final String ALIAS = "alias";

                public interface Type {

                    public static final String CONSTANT = "constant";
                    public static final String OTHER= "other";
                    public static final String SELF = "self";
                }

                public interface Constant {

                    public static final String VALUE = "value";
                }

                public interface Other {
                    public static final String ELEMENT = "element";
                }
            }
        }
    }

    public interface Action {

        public static final String TYPE = "type";

        public interface Type {

            public static final String CHANGE_VISIBILITY = "changeVisibility";
            public static final String HIDE_MORE_INFO = "hideMoreInfo";
            public static final String SHOW_MORE_INFO = "showMoreInfo";
            public static final String SET_VALUE = "setValue";
        }

        /**
         * A setValue action gives its value as a constant, an expression or the value of an alias,
         * as chosen by the Type values below.
         */
        public interface SetValue {

            public static final String VALUE = "value";
            public static final String TYPE = "type";

            public interface Type {

                public static final String CONSTANT = "constant";
                public static final String EXPRESSION = "expression";
                public static final String VALUE_OF_ALIAS = "valueOfAlias";
            }
        }

        /**
         * A changeVisibility action makes an element visible or invisible, either its own element
         * (self) or another one (other).
         */
        public interface ChangeVisibility {

            public static final String VISIBILITY = "visibility";
            public static final String OF = "of";

            public interface Visibility {

                public static final String VISIBLE = "visible";
                public static final String INVISIBLE = "invisible";
            }

            public interface Of {

                public static final String SELF = "self";
                public static final String OTHER= "other";
            }
        }

        /**
         * Keys of a showMoreInfo action: text as a resource id or as English text, an icon,
         * auto-hide settings and an info type.
         */
        public interface ShowMoreInfo {

            public static final String TEXT_ID = "textId";
            public static final String EN_TEXT = "enText";
            public static final String INFO_ICON = "infoIcon";
            public static final String AUTO_HIDE = "autoHide";
            public static final String AUTO_HIDE_TIME = "autoHideTime";
            public static final String INFO_TYPE = "infoType";
        }

    }

}
