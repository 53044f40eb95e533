package tallaVan;

/**
 * Adds nothing to Argument. The package-private constructor limits creation to tallaVan.
 */
public class ActualArg extends Argument
{
	ActualArg(int kind, Object value, boolean tentative)
	{
		super(kind, value, tentative);
	}
}
