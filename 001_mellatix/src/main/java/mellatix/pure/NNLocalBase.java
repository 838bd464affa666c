/*
 * Declares a public class with no fields or methods.
 */
package mellatix.pure;

public class NNLocalBase
{
}
