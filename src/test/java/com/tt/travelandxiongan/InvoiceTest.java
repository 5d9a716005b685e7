/*
 * Tests invoicing from the wallet: applying for trip and top-up invoices through the form, the
 * checks that form makes before confirming, the records the server keeps, and the older receipt
 * screens. seed writes a paid trip, and optionally a completed top-up, into the Store under its
 * lock, so the form has an amount to offer. commit clicks submit and returns the toast it raised,
 * null meaning the form passed its checks. Two tests skip the login dialogs by setting the
 * application's user info from a token the Store issues.
 */
package com.tt.travelandxiongan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tt.travelandxiongan.activity.InvoicetypeActivity;
import com.tt.travelandxiongan.activity.MainActivity;
import com.tt.travelandxiongan.activity.ReceiptActivity;
import com.tt.travelandxiongan.activity.SetReceiptActivity;
import com.tt.travelandxiongan.application.LocationApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;

/** Invoices for paid trips and top-ups: the form, its checks, the records; the older receipt screens. */
public class InvoiceTest extends AppTest {
    private static final String PHONE = "13800138000";
    /**
     * An 18-character taxpayer number; the second test cuts it to 12 characters to raise the
     * length message.
     */
    private static final String TAX = "91120116MA05JX8K9P";

    /** A passenger with a trip paid from the balance (and a top-up, if topUp > 0). */
    private String seed(double trip, double topUp) {
        Store s = server.store();
        // Locked because server threads read the Store while answering the app.
        synchronized (s) {
            String uid = s.passenger(PHONE).uid;
            Store.Order o = s.newOrder(uid);
            o.fare = s.fare(10000, 1500, o.createTime);
            o.status = Store.UNPAID;
            // Marks the order paid with the trip amount, which the form then offers, e.g. 35.5
            // shows as 35.50.
            s.completePayment(o, 2, trip, null);
            // A top-up of zero or less adds no charge.
            if (topUp > 0) {
                Store.Charge c = s.newCharge(uid, "alipay", topUp);
                c.recharge = true;
                c.credit = topUp;
                // Settles the charge; in the second test its 100 becomes the top-up form's 100.00.
                s.chargeSucceeded(c.id);
            }
            return uid;
        }
    }

    private static String commit(Activity invoice) {
        // Reset first so a toast from an earlier click can't be taken for this one's; null then
        // means none appeared.
        ShadowToast.reset();
        invoice.findViewById(R.id.btn_fapiaocommit).performClick();
        return toast();
    }

    @Test
    public void appliesForElectronicTripInvoiceAndSeesItInRecords() {
        seed(35.5, 0);
        MainActivity main = login(PHONE);
        // The masked phone in the drawer header shows the account has loaded.
        waitFor("drawer header", () -> text(main, R.id.tv_userphonenum).contains("****"));
        main.findViewById(R.id.ll_wallet).performClick();
        Activity wallet = next(main);
        wallet.findViewById(R.id.rl_toReceipt).performClick();
        Activity type = next(wallet);
        type.findViewById(R.id.rl_zhuanche).performClick();
        Activity invoice = next(type);
        assertEquals("专车开票", text(invoice, R.id.tv_mycouponrule));
        // The amount comes from the server, so this waits on real replies.
        waitFor("invoiceable amount", () -> text(invoice, R.id.tv_kaipiaojie).equals("35.50"));
        assertEquals("35.50", text(invoice, R.id.tv_kaipiaojine));
        View form = invoice.getWindow().getDecorView();
        type(form, R.id.et_taitouname, "天津云行科技有限公司");
        type(form, R.id.et_nashuirenno, TAX);
        type(form, R.id.et_fapemail, "finance@yunxing.cn");
        // No toast means every check passed and the confirm dialog opened.
        assertNull(commit(invoice));

        View sure = dialog().getWindow().getDecorView();
        assertEquals(invoice.getString(R.string.receipt_elect), text(sure, R.id.tv_invoicetype));
        assertEquals(TAX, text(sure, R.id.tv_nashuino));
        // An electronic invoice hides the recipient section.
        assertEquals(View.GONE, sure.findViewById(R.id.ll_shoujianren).getVisibility());
        sure.findViewById(R.id.btn_sureinvoice).performClick();
        waitFor("success screen", () -> shadowOf(invoice).peekNextStartedActivity() != null);
        Activity success = next(invoice);
        assertEquals(invoice.getString(R.string.receipt_elect_send), text(success, R.id.tv_invoicesu1));
        assertEquals(View.GONE, success.findViewById(R.id.tv_invoicesu2).getVisibility());
        assertFalse(dialog().isShowing());

        Store.Invoice sent = server.store().invoices.get(0);
        // Billing type 0 is the trip invoice; the top-up test expects 1.
        assertEquals(0, sent.billingType);
        assertEquals(35.5, sent.amount, 0.001);
        Map<String, String> f = sent.fields;
        // The fields are joined with | so one assertion shows all five when it fails.
        assertEquals("0|天津云行科技有限公司|" + TAX + "|0|finance@yunxing.cn", f.get("type_flg") + "|" + f.get("title")
                + "|" + f.get("taxpayer_number") + "|" + f.get("invoice_type_flg") + "|" + f.get("email_address"));

        invoice.findViewById(R.id.header_right_btn).performClick();
        Activity records = next(invoice);
        ListView list = (ListView) records.findViewById(R.id.lv_invoicerecordes);
        waitFor("invoice records", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("专车发票", text(row, R.id.tv_iteminvoicetitle));
        assertEquals("天津云行科技有限公司", text(row, R.id.tv_iteminvoicetaitouitem));
        assertEquals("finance@yunxing.cn", text(row, R.id.tv_iteminvoiceemailitem));
        // Only containment is checked for the amount cell.
        assertTrue(text(row, R.id.tv_iteminvoiceamountitem).contains("35.50"));
    }

    @Test
    public void formRefusesBadInputThenSendsPersonalTopUpInvoice() {
        String uid = seed(35.5, 100);
        // Logs in without the dialogs by putting a Store-issued token, the phone and the uid into
        // the application.
        LocationApplication.setUserInfo(server.store().login(PHONE), PHONE, uid);
        Activity type = start(InvoicetypeActivity.class, new Intent());
        type.findViewById(R.id.rl_chongzhi).performClick();
        Activity invoice = next(type);
        assertEquals("充值开票", text(invoice, R.id.tv_mycouponrule));
        // The top-up invoice offers the 100 topped up, not the 35.5 trip.
        waitFor("top-up amount", () -> text(invoice, R.id.tv_kaipiaojie).equals("100.00"));
        View form = invoice.getWindow().getDecorView();
        type(form, R.id.et_taitouname, "天津云行科技有限公司");
        // Twelve characters, six fewer than TAX, bring up the length message.
        type(form, R.id.et_nashuirenno, "91120116MA05");
        type(form, R.id.et_fapemail, "finance@yunxing.cn");
        assertEquals(invoice.getString(R.string.taxpayeridentificationnumber_length), commit(invoice));
        type(form, R.id.et_nashuirenno, TAX);
        // An address with nothing after @ brings up the format message.
        type(form, R.id.et_fapemail, "finance@");
        assertEquals(invoice.getString(R.string.email_incorrectformat), commit(invoice));
        type(form, R.id.et_fapemail, "finance@yunxing.cn");
        // One cent over the 100.00 available is refused.
        type(form, R.id.et_fapiaojine, "100.01");
        assertEquals(invoice.getString(R.string.receipt_amounterror), commit(invoice));
        // A bare dot is not a number, so the amount hint is shown.
        type(form, R.id.et_fapiaojine, ".");
        assertEquals(invoice.getString(R.string.receipt_val_hint), commit(invoice));

        // Choosing paper shows the recipient section and brings in a minimum amount.
        invoice.findViewById(R.id.rl_zhizhi).performClick();
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.ll_iszhizhi).getVisibility());
        type(form, R.id.et_fapiaojine, "9.5");
        assertEquals(invoice.getString(R.string.fapiao_zhizhi_smallamount), commit(invoice));
        type(form, R.id.et_fapiaojine, "60");
        // 60 passes the amount checks, but no recipient is filled in yet.
        assertEquals(invoice.getString(R.string.receipt_receiver_hint), commit(invoice));
        // Every refusal so far stopped before any dialog was shown.
        assertNull(dialog());

        // A personal title left empty is filled in, and the taxpayer number becomes optional.
        invoice.findViewById(R.id.rl_geren).performClick();
        type(form, R.id.et_taitouname, "");
        type(form, R.id.et_nashuirenno, "");
        type(form, R.id.et_shoujianrenname, "王小明");
        type(form, R.id.et_shoujianrenphone, "13800138000");
        // For a paper invoice this field takes the mailing text.
        type(form, R.id.et_fapemail, "天津市西青区宾水西道399号");
        // The first commit only fills the empty title: no toast and still no dialog.
        assertNull(commit(invoice));
        assertEquals("个人", text(invoice, R.id.et_taitouname));
        assertNull(dialog());
        // The second commit passes and opens the confirm dialog.
        commit(invoice);
        View sure = dialog().getWindow().getDecorView();
        // A personal title hides the taxpayer number row.
        assertEquals(View.GONE, sure.findViewById(R.id.ll_nashuirenno).getVisibility());
        assertEquals("王小明", text(sure, R.id.tv_shoujianrenitem));
        sure.findViewById(R.id.btn_sureinvoice).performClick();
        waitFor("success screen", () -> shadowOf(invoice).peekNextStartedActivity() != null);
        assertEquals(invoice.getString(R.string.receipt_paper_send), text(next(invoice), R.id.tv_invoicesu1));
        Store.Invoice sent = server.store().invoices.get(0);
        assertEquals(1, sent.billingType);
        // Personal type 1, paper flag 1, and the 60 sent with two decimals.
        assertEquals("1|个人|1|60.00", sent.fields.get("type_flg") + "|" + sent.fields.get("title") + "|"
                + sent.fields.get("invoice_type_flg") + "|" + sent.fields.get("invoice_amount"));
        // The top-up invoice leaves the trip's 35.5 still invoiceable under type 0.
        assertEquals(35.5, server.store().invoiceable(uid, 0), 0.001);
    }

    @Test
    public void olderReceiptScreensShowTheAmountAndSendTheirForm() {
        String uid = seed(1234.5, 0);
        LocationApplication.setUserInfo(server.store().login(PHONE), PHONE, uid);
        Activity receipt = start(ReceiptActivity.class, new Intent());
        // This screen shows the amount without padding (1234.5), while the server receives
        // 1234.50.
        waitFor("amount", () -> text(receipt, R.id.tv_receipt_val).equals("1234.5"));
        // Its button stays unclickable (first commit), so the form is started as the button would.
        Activity set = start(SetReceiptActivity.class, new Intent().putExtra("amount", text(receipt, R.id.tv_receipt_val)));
        waitFor("amount", () -> text(set, R.id.et_receipt_val).equals("1234.5"));
        // Mode 2 shows the paper section and hides the electronic one; mode 1 brings the
        // electronic one back.
        set.findViewById(R.id.btn_mode2).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_paper).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.ll_elect).getVisibility());
        set.findViewById(R.id.btn_mode1).performClick();
        assertEquals(View.VISIBLE, set.findViewById(R.id.ll_elect).getVisibility());
        View form = set.getWindow().getDecorView();
        type(form, R.id.et_receipt_head, "天津云行科技有限公司");
        type(form, R.id.et_receipt_content, "客运服务费");
        type(form, R.id.et_receipt_email, "finance@yunxing.cn");
        type(form, R.id.et_receipt_tel, "13800138000");
        set.findViewById(R.id.btn_commit).performClick();
        // The reply arrives from a network thread, so the toast is waited for.
        waitFor("reply", () -> "发票申请已提交".equals(toast()));
        // invoice_type_flg 0 follows from leaving the form in mode 1.
        Map<String, String> f = server.store().invoices.get(0).fields;
        assertEquals("天津云行科技有限公司|客运服务费|0|1234.50|13800138000", f.get("title") + "|" + f.get("comments") + "|"
                + f.get("invoice_type_flg") + "|" + f.get("invoice_amount") + "|" + f.get("contact_phone"));
    }
}
