/*
 * Describes an operation's outcome as a State. Success and progress use the shared SUCCESS and
 * IN_PROGRESS instances, and a Failure carries the Throwable behind it.
 */
package work;

public interface Operation {
    State.Success SUCCESS = new State.Success();
    State.InProgress IN_PROGRESS = new State.InProgress();

    public abstract static class State {
        /**
         * Package-private, so only classes in package work can extend State.
         */
        State() {
        }

        public static final class Failure extends State {
            private final Throwable error;

            public Failure(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return this.error;
            }

            @Override
            public String toString() {
                return "FAILURE (" + this.error.getMessage() + ")";
            }
        }

        public static final class Success extends State {
            /**
             * Private, so code outside Operation cannot make new instances and uses the shared
             * SUCCESS constant.
             */
            private Success() {
            }

            @Override
            public String toString() {
                return "SUCCESS";
            }
        }

        public static final class InProgress extends State {
            private InProgress() {
            }

            @Override
            public String toString() {
                return "IN_PROGRESS";
            }
        }
    }
}
