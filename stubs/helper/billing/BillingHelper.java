package helper.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which is not part of this app. Every purchase
 * answers unpaid; only a test's own call to setPaid changes that.
 */
public final class BillingHelper
{
	private static boolean paid;

	private BillingHelper()
	{
	}

	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	/** Whether the purchase of the product was paid. */
	public static boolean purchase(Activity activity, String product)
	{
		return paid;
	}
}
