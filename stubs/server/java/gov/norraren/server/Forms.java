/*
 * Answers the app's Form A requests against JSON state kept in each employer object of the server
 * data. call sends a request name to its handler and logs the reply to the session's activity list
 * when the name is in ACTIVITY and the reply has sta "0000". The constructor fills seeded members
 * from the employer's members and starts nextCid above every seeded history cid. saveDraft hands
 * out cids from nextCid. submit moves the draft with the form's cid into history, keeping that
 * cid. fpxPage then sets the payment result from server.fpxApprove and the bank's status, and a
 * paid form gets the receipt id that receipt and receiptPdf look up.
 */
package gov.norraren.server;

import gov.norraren.server.ReplacementServer.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static gov.norraren.server.ReplacementServer.fail;
import static gov.norraren.server.ReplacementServer.now;
import static gov.norraren.server.ReplacementServer.o;
import static gov.norraren.server.ReplacementServer.t;

/**
 * The Form A part of the replacement backend: member lookup, drafts,
 * submission, the FPX stand-in (unpaid unless a test sets {@link ReplacementServer#setFpxApprove}),
 * acknowledgement, receipt, history, authorization log and posted lists. State lives in the
 * employer objects of the data file: "members", "posted", "history" (submissions, seeded ones
 * included) and "drafts".
 */
class Forms {

    private static final Map<String, String[]> ACTIVITY = Map.of(
            "s/doFindEmployee", new String[]{"Search member", "Cari ahli"},
            "s/doSaveFormADraft", new String[]{"Save Form A draft", "Simpan draf Borang A"},
            "s/doFormASubmit", new String[]{"Submit Form A", "Hantar Borang A"},
            "s/doReceipt", new String[]{"Download receipt", "Muat turun resit"},
            "s/doFormAHistory", new String[]{"View Form A history", "Lihat sejarah Borang A"},
            "s/doPostedList", new String[]{"View posted list archive", "Lihat arkib senarai pos"});

    private final ReplacementServer server;
    private long nextCid = 1001;

    Forms(ReplacementServer server) throws Exception {
        this.server = server;
        JSONArray employers = server.data.getJSONArray("employers");
        for (int i = 0; i < employers.length(); i++) {
            JSONObject e = employers.getJSONObject(i);
            for (JSONObject batch : list(e, "posted")) fill(e, batch.getJSONArray("members"));
            for (JSONObject sub : list(e, "history")) {
                fill(e, arr(sub, "members"));
                nextCid = Math.max(nextCid, sub.getLong("cid") + 1);
            }
        }
    }

    /** A request that succeeds and has a label goes into the session's activity list. */
    JSONObject call(String name, Session s, JSONObject req) throws Exception {
        JSONObject reply = answer(name, s, req);
        String[] label = ACTIVITY.get(name);
        if (label != null && reply != null && reply.optString("sta").equals("0000")) server.act(s, t(req, label[0], label[1]));
        return reply;
    }

    private JSONObject answer(String name, Session s, JSONObject req) throws Exception {
        JSONObject e = s.employer;
        switch (name) {
            case "s/doFindEmployee": return findEmployee(e, req);
            case "s/doCalcWage": return WageCalc.calc(server.data, req);
            case "s/doFindFormADraft": return drafts(e, req);
            case "s/doFindFormAEmployee": return formMembers(e, req);
            case "s/doSaveFormADraft": return saveDraft(s, req);
            case "s/postBankList": return banks(req);
            case "s/doFormASubmit": return submit(s, req);
            case "s/doAcknowledgement": return acknowledgement(e, req);
            case "s/doReceipt": return receipt(e, req);
            case "s/doFormAHistory": return history(e, req);
            case "s/doFormASummary": return summary(e, req);
            case "s/doFormAHistoryEmployee": return historyMembers(e, req);
            case "s/doFormAHistoryAuthorization": return authorization(e, req);
            case "s/doPostedList": return posted(e, req);
            case "s/doPostedEmployeeList": return postedMembers(e, req);
            default: return null;
        }
    }

    /** EF matches the EPF no. as a number (as the app compares it); IN/IO match the ID no. */
    private JSONObject findEmployee(JSONObject e, JSONObject req) throws Exception {
        String itc = req.optString("itc", ""), idn = req.optString("idn", "").trim();
        for (JSONObject m : list(e, "members")) {
            boolean hit = itc.equals("EF")
                    ? idn.matches("\\d{1,18}") && m.getString("epf").matches("\\d{1,18}") && Long.parseLong(idn) == Long.parseLong(m.getString("epf"))
                    : m.getString("itc").equals(itc) && m.getString("idn").equalsIgnoreCase(idn);
            if (hit)
                return o("sta", "0000", "nam", m.getString("nam"), "itc", m.getString("itc"), "idt", idt(m.getString("itc")),
                        "idn", m.getString("idn"), "epf", m.getString("epf"), "i55", m.optBoolean("i55", false), "imy", m.optBoolean("imy", false));
        }
        return fail(req, "0001", "No member was found with this number.", "Tiada ahli dijumpai dengan nombor ini.");
    }

    private JSONObject drafts(JSONObject e, JSONObject req) throws Exception {
        JSONArray lis = new JSONArray();
        List<JSONObject> drafts = list(e, "drafts");
        for (int i = drafts.size() - 1; i >= 0; i--) {
            JSONObject d = drafts.get(i);
            lis.put(o("ref", d.getString("ref"), "cid", d.getLong("cid"), "mon", d.getInt("mon"), "yea", d.getInt("yea"),
                    "met", d.getString("met"), "fty", d.getString("fty")));
        }
        return lis.length() == 0 ? fail(req, "0001", "No saved drafts.", "Tiada draf disimpan.") : o("sta", "0000", "lis", lis);
    }

    /** cid 0 = the latest posted batch, as a pre-printed template; otherwise a draft's members. */
    private JSONObject formMembers(JSONObject e, JSONObject req) throws Exception {
        long cid = req.optLong("cid", 0);
        JSONArray members;
        if (cid == 0) {
            JSONObject latest = null;
            for (JSONObject b : list(e, "posted"))
                if (latest == null || b.getInt("yea") * 12 + b.getInt("mon") >= latest.getInt("yea") * 12 + latest.getInt("mon")) latest = b;
            if (latest == null)
                return fail(req, "0001", "You have no posted list yet. Start with a blank form.",
                        "Anda belum mempunyai senarai pos. Mulakan dengan borang kosong.");
            members = latest.getJSONArray("members");
        } else {
            JSONObject d = find(e, "drafts", cid);
            if (d == null) return fail(req, "0077", "The draft was not found.", "Draf tidak dijumpai.");
            members = d.getJSONArray("members");
        }
        return members.length() == 0 ? fail(req, "0001", "There are no members in this form.", "Tiada ahli dalam borang ini.")
                : o("sta", "0000", "lis", members);
    }

    /** A new draft gets a cid, a ref and version 0; each later save of the same cid adds 1. */
    private JSONObject saveDraft(Session s, JSONObject req) throws Exception {
        JSONObject cfm = req.optJSONObject("cfm");
        if (cfm == null) return fail(req, "0077", "The form is incomplete.", "Borang tidak lengkap.");
        JSONObject d = find(s.employer, "drafts", cfm.optLong("cid", 0));
        if (d == null) {
            long cid = nextCid++;
            d = o("cid", cid, "ver", -1, "ref", "DRF-" + cfm.optInt("yea") + "-" + String.format("%06d", cid),
                    "fty", "EMPTYFORM_A", "met", "MOBILE", "log", new JSONArray());
            arr(s.employer, "drafts").put(d);
        }
        d.put("ver", d.getInt("ver") + 1);
        d.put("mon", cfm.optInt("mon"));
        d.put("yea", cfm.optInt("yea"));
        if (!cfm.optString("fty", "").isEmpty()) d.put("fty", cfm.getString("fty"));
        if (!cfm.optString("met", "").isEmpty()) d.put("met", cfm.getString("met"));
        d.put("members", members(req.optJSONArray("lis")));
        d.getJSONArray("log").put(entry(s, d.getString("ref"), "Draft saved (version " + d.getInt("ver") + ")", "-", "-"));
        return o("sta", "0000", "cfm", o("cid", d.getLong("cid"), "ver", d.getInt("ver"), "mon", d.getInt("mon"),
                "yea", d.getInt("yea"), "ref", d.getString("ref")), "lis", d.getJSONArray("members"));
    }

    /** bty "" counts as retail, as on the FPX screen; each bank carries its own type. */
    private JSONObject banks(JSONObject req) throws Exception {
        String bty = req.optString("bty", "").isEmpty() ? "01" : req.optString("bty");
        JSONArray lis = new JSONArray();
        JSONArray banks = server.data.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (b.getString("bty").equals(bty))
                lis.put(o("bcd", b.getString("bcd"), "bnm", b.getString("bnm"), "bty", bty, "bst", b.getBoolean("bst")));
        }
        return lis.length() == 0 ? fail(req, "0001", "No banks are available.", "Tiada bank tersedia.")
                : o("sta", "0000", "lis", lis);
    }

    /**
     * Checks the members, the bank and the amount limits again, then records the submission with
     * its totals (a given draft is taken out of the drafts and keeps its cid). The same form sent
     * again while unpaid (the app re-posts it) answers the same cid.
     */
    private JSONObject submit(Session s, JSONObject req) throws Exception {
        JSONObject cfm = req.optJSONObject("cfm"), e = s.employer, cfg = server.data.getJSONObject("cfg");
        JSONArray members = members(req.optJSONArray("lis"));
        if (cfm == null || members.length() == 0)
            return fail(req, "0077", "The form has no members.", "Borang tiada ahli.");
        int tep = 0, tmp = 0;
        for (int i = 0; i < members.length(); i++) {
            tep += members.getJSONObject(i).getInt("mco");
            tmp += members.getJSONObject(i).getInt("eco");
        }
        String fbt = req.optString("fbt", "");
        JSONObject bank = bank(req.optString("bcd", ""), fbt);
        if (bank == null || !bank.getBoolean("bst"))
            return fail(req, "0077", "The chosen bank is not available.", "Bank yang dipilih tidak tersedia.");
        boolean corporate = fbt.equals("02");
        if (tep + tmp < cfg.getInt(corporate ? "cin" : "rin") || tep + tmp > cfg.getInt(corporate ? "cax" : "rax"))
            return fail(req, "0077", "The amount is outside the limits for this bank type.", "Jumlah di luar had bagi jenis bank ini.");
        String key = cfm.optInt("mon") + "/" + cfm.optInt("yea") + members;
        JSONObject sub = null;
        for (JSONObject h : list(e, "history"))
            if (key.equals(h.optString("key")) && !h.optString("fpx").equals("00")) sub = h;
        if (sub == null) {
            JSONObject d = find(e, "drafts", cfm.optLong("cid", 0));
            long cid = d != null ? d.getLong("cid") : nextCid++;
            int mon = cfm.optInt("mon"), yea = cfm.optInt("yea");
            sub = o("cid", cid, "key", key, "mon", mon, "yea", yea, "members", members, "tep", tep, "tmp", tmp,
                    "pay", tep + tmp, "rec", members.length(), "fil", "FA" + yea + String.format("%02d", mon + 1) + "_" + cid,
                    "lup", now(), "met", d != null ? d.getString("met") : cfm.optString("met", "MOBILE"),
                    "fty", d != null ? d.getString("fty") : cfm.optString("fty", "EMPTYFORM_A"), "fst", "Submitted",
                    "pmt", "FPX", "pst", "Unpaid", "app", "Pending", "poy", false, "fpx", "99", "tst", "Not paid",
                    "srn", "SO" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%06d", cid),
                    "log", d != null ? d.getJSONArray("log") : new JSONArray());
            if (d != null) remove(e, "drafts", d);
            arr(e, "history").put(sub);
            sub.getJSONArray("log").put(entry(s, sub.getString("fil"), "Submitted", "Unpaid", "Pending"));
        }
        sub.put("bcd", bank.getString("bcd")).put("tbk", bank.getString("bnm")).put("fbt", fbt).put("eml", req.optString("eml", ""));
        return o("sta", "0000", "cid", sub.getLong("cid"));
    }

    /** POST /m/s/doFPXRedirect (form field json=): records the result and hands it to the app's bridge. */
    String fpxPage(JSONObject json) throws Exception {
        synchronized (server) {
            Session s = server.sessions.get(json.optString("tok", ""));
            JSONObject sub = s == null || s.ended ? null : find(s.employer, "history", json.optLong("cid", 0));
            if (sub == null) return page("The payment could not start: the session or the form is not valid.", new JSONObject());
            s.seen = System.currentTimeMillis();
            if (!sub.optString("fpx").equals("00")) {
                JSONObject bank = bank(json.optString("bcd", ""), null);
                if (bank != null) sub.put("bcd", bank.getString("bcd")).put("tbk", bank.getString("bnm"));
                boolean paid = server.fpxApprove && bank != null && bank.getBoolean("bst");
                String tid = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + String.format("%010d", sub.getLong("cid"));
                String result = paid ? "Successful" : "Unsuccessful";
                sub.put("fpx", paid ? "00" : "99").put("tst", result).put("pst", result).put("app", paid ? "Approved" : "Pending")
                        .put("tid", tid).put("tdt", now()).put("lup", now()).put("eml", json.optString("eml", ""));
                if (paid) sub.put("cei", ReplacementServer.hex(16));
                sub.getJSONArray("log").put(entry(s, sub.getString("fil"), "Submitted", sub.getString("tst"), sub.getString("app")));
                server.act(s, t(json, "FPX payment", "Bayaran FPX"));
            }
            return page("FPX stand-in: payment of RM " + String.format("%.2f", sub.getDouble("pay")) + " through "
                    + sub.optString("tbk") + ": " + sub.getString("tst") + ".", ack(sub));
        }
    }

    private static String page(String text, JSONObject ack) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><p>" + text
                + "</p><script>var ack = " + ack + ";\n"
                + "if (window.displayInterface) displayInterface.acknowledgment(JSON.stringify(ack));</script></body></html>";
    }

    /** What the payment page passes to the app, and what s/doAcknowledgement reports. */
    private static JSONObject ack(JSONObject sub) throws Exception {
        return o("fst", sub.getString("fpx"), "fsg", sub.getString("tst"), "src", sub.has("cei") ? "1" : "0",
                "srn", sub.getString("srn"), "tst", sub.getString("tst"), "tam", "RM " + String.format("%.2f", sub.getDouble("pay")),
                "tbk", sub.optString("tbk", ""), "tid", sub.optString("tid", ""), "tdt", sub.optString("tdt", ""));
    }

    private JSONObject acknowledgement(JSONObject e, JSONObject req) throws Exception {
        JSONObject sub = find(e, "history", req.optLong("cid", 0));
        if (sub == null || !sub.has("fpx"))
            return fail(req, "0001", "No payment was recorded for this form.", "Tiada bayaran direkodkan bagi borang ini.");
        return ack(sub).put("sta", "0000");
    }

    private JSONObject receipt(JSONObject e, JSONObject req) throws Exception {
        for (JSONObject sub : list(e, "history"))
            if (sub.has("cei") && sub.optString("srn").equals(req.optString("srn", "")))
                return o("sta", "0000", "cei", sub.getString("cei"));
        return fail(req, "0077", "No receipt is available for this payment.", "Tiada resit bagi bayaran ini.");
    }

    /** GET /m/file?id=cei: the receipt PDF, made from that payment's details. */
    byte[] receiptPdf(String cei) throws Exception {
        synchronized (server) {
            JSONArray employers = server.data.getJSONArray("employers");
            for (int i = 0; i < employers.length(); i++)
                for (JSONObject sub : list(employers.getJSONObject(i), "history"))
                    if (sub.has("cei") && sub.getString("cei").equals(cei)) {
                        JSONObject e = employers.getJSONObject(i);
                        return MadeFiles.pdf(List.of("Payment receipt (FPX stand-in)", "",
                                "Employer: " + e.getString("org") + " (" + e.getString("epf") + ")",
                                "Contribution for: " + month(new JSONObject(), sub.getInt("mon"), sub.getInt("yea")),
                                "Form A: " + sub.getString("fil") + ", " + sub.getInt("rec") + " employees",
                                "Seller order no.: " + sub.getString("srn"), "FPX transaction id: " + sub.getString("tid"),
                                "Bank: " + sub.optString("tbk"), "Amount: RM " + String.format("%.2f", sub.getDouble("pay")),
                                "Date: " + sub.getString("tdt"), "Status: " + sub.getString("tst")));
                    }
            return null;
        }
    }

    private JSONObject history(JSONObject e, JSONObject req) throws Exception {
        JSONArray lis = new JSONArray();
        List<JSONObject> subs = list(e, "history");
        for (int i = subs.size() - 1; i >= 0; i--) {
            JSONObject h = subs.get(i);
            lis.put(o("cid", h.getLong("cid"), "fil", h.getString("fil"), "lup", h.getString("lup"), "yea", h.getInt("yea"),
                    "mon", h.getInt("mon"), "met", h.getString("met"), "fst", h.getString("fst"), "pmt", h.getString("pmt"),
                    "pst", h.getString("pst"), "app", h.getString("app"), "poy", h.optBoolean("poy", false)));
        }
        return lis.length() == 0 ? fail(req, "0001", "You have no Form A history yet.", "Anda belum mempunyai sejarah Borang A.")
                : o("sta", "0000", "lis", lis);
    }

    /** The wage month is the month before the contribution month. */
    private JSONObject summary(JSONObject e, JSONObject req) throws Exception {
        JSONObject h = find(e, "history", req.optLong("cid", 0));
        if (h == null) return fail(req, "0077", "The record was not found.", "Rekod tidak dijumpai.");
        int mon = h.getInt("mon"), yea = h.getInt("yea");
        JSONObject r = o("sta", "0000", "mon", mon, "yea", yea, "pay", h.getInt("pay"), "tep", h.optInt("tep"), "tmp", h.optInt("tmp"),
                "rec", h.optInt("rec"), "epf", e.getString("epf"), "org", e.getString("org"),
                "wdt", month(req, mon == 0 ? 11 : mon - 1, mon == 0 ? yea - 1 : yea), "pty", h.getString("pmt"),
                "flw", h.getString("met"));
        if (h.has("tid")) r.put("sfi", true).put("fti", h.getString("tid")).put("srn", h.getString("srn")).put("src", h.has("cei"));
        if (h.has("prn")) r.put("prn", h.getString("prn"));
        return r;
    }

    private JSONObject historyMembers(JSONObject e, JSONObject req) throws Exception {
        JSONObject h = find(e, "history", req.optLong("cid", 0));
        return h == null || arr(h, "members").length() == 0
                ? fail(req, "0001", "There are no employee records for this form.", "Tiada rekod pekerja bagi borang ini.")
                : o("sta", "0000", "lis", h.getJSONArray("members"));
    }

    private JSONObject authorization(JSONObject e, JSONObject req) throws Exception {
        JSONObject h = find(e, "history", req.optLong("cid", 0));
        return h == null || arr(h, "log").length() == 0
                ? fail(req, "0001", "There is no authorization record for this form.", "Tiada rekod kebenaran bagi borang ini.")
                : o("sta", "0000", "lis", h.getJSONArray("log"));
    }

    private JSONObject posted(JSONObject e, JSONObject req) throws Exception {
        JSONArray lis = new JSONArray();
        for (JSONObject b : list(e, "posted")) {
            double pay = 0;
            JSONArray members = b.getJSONArray("members");
            for (int i = 0; i < members.length(); i++)
                pay += members.getJSONObject(i).getInt("eco") + members.getJSONObject(i).getInt("mco");
            lis.put(o("bat", b.getString("bat"), "seq", b.getString("seq"), "mon", b.getInt("mon"), "yea", b.getInt("yea"),
                    "pdt", b.getString("pdt"), "rec", members.length(), "pay", pay));
        }
        return lis.length() == 0 ? fail(req, "0001", "You have no posted list yet.", "Anda belum mempunyai senarai pos.")
                : o("sta", "0000", "lis", lis);
    }

    private JSONObject postedMembers(JSONObject e, JSONObject req) throws Exception {
        for (JSONObject b : list(e, "posted"))
            if (b.getString("bat").equals(req.optString("bat", "")) && b.getString("seq").equals(req.optString("seq", "")))
                return o("sta", "0000", "lis", b.getJSONArray("members"));
        return fail(req, "0001", "There are no members in this batch.", "Tiada ahli dalam kelompok ini.");
    }

    private JSONObject entry(Session s, String fil, String frm, String trs, String apv) throws Exception {
        return o("dti", now(), "fil", fil, "frm", frm, "trs", trs, "apv", apv,
                "rol", s.account.optString("roleName", s.account.getString("rol")), "usr", s.account.getString("uid"));
    }

    /** Members as the app sends them, kept in the shape of the member list that the app loads (idt from itc). */
    private static JSONArray members(JSONArray lis) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; lis != null && i < lis.length(); i++) {
            JSONObject m = lis.getJSONObject(i);
            String itc = m.optString("itc", "");
            out.put(o("nam", m.optString("nam", ""), "epf", m.optString("epf", ""), "itc", itc, "idt", idt(itc),
                    "idn", m.optString("idn", ""), "wag", m.optDouble("wag", 0), "eco", m.optInt("eco", 0), "mco", m.optInt("mco", 0),
                    "i55", m.optBoolean("i55", false), "inv", m.optBoolean("inv", false)));
        }
        return out;
    }

    /** Seeded members name only the EPF no.; the rest comes from the employer's members. */
    private void fill(JSONObject e, JSONArray lis) throws Exception {
        for (int i = 0; i < lis.length(); i++) {
            JSONObject m = lis.getJSONObject(i);
            for (JSONObject known : list(e, "members"))
                if (known.getString("epf").equals(m.getString("epf")))
                    m.put("nam", known.getString("nam")).put("itc", known.getString("itc")).put("idn", known.getString("idn"))
                            .put("i55", known.optBoolean("i55", false));
            m.put("idt", idt(m.optString("itc", ""))).put("inv", false);
        }
    }

    private static String idt(String itc) {
        switch (itc) {
            case "IN": return "NRIC";
            case "IO": return "Old IC";
            case "PP": return "Passport";
            case "EF": return "EPF No.";
            default: return "";
        }
    }

    private static String month(JSONObject req, int mon, int yea) {
        Locale locale = t(req, "EN", "MY").equals("EN") ? Locale.ENGLISH : new Locale("ms");
        return new DateFormatSymbols(locale).getMonths()[mon] + " " + yea;
    }

    private JSONObject bank(String bcd, String bty) throws Exception {
        JSONArray banks = server.data.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (b.getString("bcd").equals(bcd) && (bty == null || b.getString("bty").equals(bty))) return b;
        }
        return null;
    }

    private static JSONObject find(JSONObject owner, String key, long cid) throws Exception {
        for (JSONObject x : list(owner, key)) if (x.getLong("cid") == cid) return x;
        return null;
    }

    private static void remove(JSONObject owner, String key, JSONObject item) throws Exception {
        JSONArray kept = new JSONArray();
        for (JSONObject x : list(owner, key)) if (x != item) kept.put(x);
        owner.put(key, kept);
    }

    private static JSONArray arr(JSONObject owner, String key) throws Exception {
        if (!owner.has(key)) owner.put(key, new JSONArray());
        return owner.getJSONArray(key);
    }

    private static List<JSONObject> list(JSONObject owner, String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = arr(owner, key);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }
}
