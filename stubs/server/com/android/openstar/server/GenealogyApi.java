// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是册谱（族谱书）的接口。

package com.android.openstar.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 册谱接口。每个会员一本册谱（"genealogy" 表，owner = 会员 id），文字各节和封面的键就是 GenealogyDetail 的字段名；
 * 家族照页 imagePages 存在册谱记录里（page 从 1 起连续编号，每页 4 张图，图片也记在 "genealogy_image" 表以便按 id 修改）。
 * 世代（indexData）、世系吊线图和世系表由会员的家人现算：家人是 "member" 表里经 father_id / mother_id / spouse_ids 连到本人的记录。
 */
class GenealogyApi {

    private static final String[] TEXT_FIELDS = {"title", "editor", "view_date", "address", "details", "preface",
            "source", "precepts", "biography", "memorabilia", "postscript"};

    /**
     * 册谱案例的文件名（由 /files/ 提供）
     */
    private static final String EXAMPLE_PDF = "genealogy-example.pdf";

    static void register(OpenStarServer server) {
        Store store = server.mStore;
        store.mFiles.put(EXAMPLE_PDF, examplePdf());

        server.route("Genealogy/getData", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> book = book(store, member);
            List<List<Map<String, Object>>> generations = generations(store, member);
            Map<String, Object> detail = new LinkedHashMap<>(book);
            detail.put("indexData", generations);
            detail.put("catenaryDiagram", Collections.singletonList(chart(store, book, "diagram", generations)));
            detail.put("lineageTable", Collections.singletonList(chart(store, book, "table", generations)));
            detail.put("example_pdf", "files/" + EXAMPLE_PDF);
            return detail;
        });

        server.route("Genealogy/setData", request -> {
            Map<String, Object> book = book(store, request.member());
            for (String field : TEXT_FIELDS) {
                String value = request.param(field);
                if (value != null) {
                    book.put(field, value);
                }
            }
            request.mMsg = "保存成功";
            return null;
        });

        server.route("Genealogy/addImagePage", request -> {
            Map<String, Object> book = ownBook(store, request);
            List<Map<String, Object>> pages = pages(book);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("typeCount", 4);
            page.put("imageDirection", directions("0,0,0,0"));
            List<Map<String, Object>> images = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Map<String, Object> image = new LinkedHashMap<>();
                image.put("title", "");
                image.put("url", "");
                image.put("genealogy_id", book.get("id"));
                images.add(store.insert("genealogy_image", image));
            }
            page.put("images", images);
            String prePage = request.param("pre_page");
            pages.add(prePage == null || prePage.isEmpty() ? pages.size() : indexOf(pages, prePage) + 1, page);
            renumber(pages);
            request.mMsg = "添加成功";
            return null;
        });

        server.route("Genealogy/delImagePage", request -> {
            List<Map<String, Object>> pages = pages(ownBook(store, request));
            for (Object image : (List<?>) pages.remove(indexOf(pages, request.param("page"))).get("images")) {
                store.table("genealogy_image").remove(((Map<?, ?>) image).get("id"));
            }
            renumber(pages);
            request.mMsg = "删除成功";
            return null;
        });

        server.route("Genealogy/setImagePage", request -> {
            List<Map<String, Object>> pages = pages(ownBook(store, request));
            Map<String, Object> page = pages.get(indexOf(pages, request.param("page")));
            String num = request.required("num", "请选择图片数");
            if (!Arrays.asList("1", "2", "4").contains(num)) {
                throw new OpenStarServer.Refusal("每页只能放 1、2 或 4 张图片");
            }
            page.put("typeCount", Integer.parseInt(num));
            page.put("imageDirection", directions(request.required("direction", "请选择图片方向")));
            request.mMsg = "保存成功";
            return null;
        });

        server.route("Genealogy/setImage", request -> {
            Map<String, Object> book = book(store, request.member());
            Map<String, Object> image = store.table("genealogy_image").get(request.param("id"));
            if (image == null || !book.get("id").equals(image.get("genealogy_id"))) {
                throw new OpenStarServer.Refusal("图片不存在");
            }
            image.put("url", request.param("url") == null ? "" : request.param("url"));
            image.put("title", request.param("title") == null ? "" : request.param("title"));
            String direction = request.param("direction");
            if (direction != null) {
                for (Object page : pages(book)) {
                    List<?> images = (List<?>) ((Map<?, ?>) page).get("images");
                    if (images.contains(image)) {
                        directionsOf(page).put(String.valueOf(images.indexOf(image) + 1), direction);
                    }
                }
            }
            request.mMsg = "保存成功";
            return null;
        });
    }

    /**
     * 会员的册谱，没有时新建一本
     */
    private static Map<String, Object> book(Store store, Map<String, Object> member) {
        Map<String, Object> book = store.find("genealogy", "owner", member.get("id"));
        if (book == null) {
            book = new LinkedHashMap<>();
            book.put("owner", member.get("id"));
            book.put("imagePages", new ArrayList<>());
            book.put("create_time", Store.now());
            store.insert("genealogy", book);
        }
        return book;
    }

    /**
     * genealogy_id 所指的册谱，须是本人的
     */
    private static Map<String, Object> ownBook(Store store, Request request) {
        Map<String, Object> book = book(store, request.member());
        if (!book.get("id").equals(request.param("genealogy_id"))) {
            throw new OpenStarServer.Refusal("无权修改该册谱");
        }
        return book;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> pages(Map<String, Object> book) {
        return (List<Map<String, Object>>) book.get("imagePages");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> directionsOf(Object page) {
        return (Map<String, String>) ((Map<?, ?>) page).get("imageDirection");
    }

    private static int indexOf(List<Map<String, Object>> pages, String page) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).get("page").equals(page)) {
                return i;
            }
        }
        throw new OpenStarServer.Refusal("该页不存在");
    }

    private static void renumber(List<Map<String, Object>> pages) {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).put("page", String.valueOf(i + 1));
        }
    }

    /**
     * "0,1,0,0" -> {"1":"0","2":"1",...}（0 竖放，1 横放）
     */
    private static Map<String, String> directions(String direction) {
        String[] values = direction.split(",");
        if (values.length != 4) {
            throw new OpenStarServer.Refusal("图片方向不正确");
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < 4; i++) {
            map.put(String.valueOf(i + 1), values[i].trim());
        }
        return map;
    }

    /**
     * 按世代分好的家人（FamilyBean 的键），最早的一代在前：从本人出发，父母上一代，子女下一代，配偶同代
     */
    private static List<List<Map<String, Object>>> generations(Store store, Map<String, Object> member) {
        Map<Object, Integer> level = new LinkedHashMap<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        level.put(member.get("id"), 0);
        rows.add(member);
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            int at = level.get(row.get("id"));
            List<Object[]> linked = new ArrayList<>();
            linked.add(new Object[]{row.get("father_id"), at - 1});
            linked.add(new Object[]{row.get("mother_id"), at - 1});
            if (row.get("spouse_ids") instanceof List) {
                for (Object id : (List<?>) row.get("spouse_ids")) {
                    linked.add(new Object[]{id, at});
                }
            }
            for (Map<String, Object> other : store.table("member").values()) {
                if (row.get("id").equals(other.get("father_id")) || row.get("id").equals(other.get("mother_id"))) {
                    linked.add(new Object[]{other.get("id"), at + 1});
                }
            }
            for (Object[] link : linked) {
                Map<String, Object> next = store.table("member").get(link[0]);
                if (next != null && !level.containsKey(link[0])) {
                    level.put(link[0], (Integer) link[1]);
                    rows.add(next);
                }
            }
        }
        int top = Collections.min(level.values());
        List<List<Map<String, Object>>> generations = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            int generation = level.get(row.get("id")) - top;
            while (generations.size() <= generation) {
                generations.add(new ArrayList<>());
            }
            Map<String, Object> bean = AccountApi.view(row, row == member);
            bean.put("name", bean.get("displayName"));
            generations.get(generation).add(bean);
        }
        return generations;
    }

    /**
     * 画世系吊线图（diagram：每代一行，父母连线到子女）或世系表（table：每代一行列出名字和父亲），
     * 存成 PNG 文件并返回其路径
     */
    private static String chart(Store store, Map<String, Object> book, String kind, List<List<Map<String, Object>>> generations) {
        int columns = 1;
        for (List<Map<String, Object>> generation : generations) {
            columns = Math.max(columns, generation.size());
        }
        BufferedImage image = new BufferedImage(40 + columns * 140, 40 + generations.size() * 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        Map<Object, int[]> places = new LinkedHashMap<>();
        Map<Object, Object> names = new LinkedHashMap<>();
        for (List<Map<String, Object>> generation : generations) {
            for (Map<String, Object> person : generation) {
                names.put(person.get("id"), person.get("name"));
            }
        }
        for (int y = 0; y < generations.size(); y++) {
            g.drawString("第" + (y + 1) + "世", 4, 60 + y * 90);
            for (int x = 0; x < generations.get(y).size(); x++) {
                Map<String, Object> person = generations.get(y).get(x);
                int left = 40 + x * 140;
                int top = 30 + y * 90;
                places.put(person.get("id"), new int[]{left + 60, top});
                if ("diagram".equals(kind)) {
                    g.drawRect(left, top, 120, 40);
                    int[] father = places.get(person.get("father_id"));
                    if (father != null) {
                        g.drawLine(father[0], father[1] + 40, left + 60, top);
                    }
                }
                Object father = names.get(person.get("father_id"));
                String line = "table".equals(kind) && father != null ? "（父 " + father + "）" : "";
                g.drawString(person.get("name") + line, left + 6, top + 25);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String name = "genealogy/" + book.get("id") + "-" + kind + ".png";
        store.mFiles.put(name, out.toByteArray());
        return "files/" + name;
    }

    /**
     * 册谱案例：一份两页的 PDF（手写的 PDF 1.4 结构）
     */
    private static byte[] examplePdf() {
        String[] pages = {"Genealogy sample - cover", "Genealogy sample - lineage"};
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.length; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.length; i++) {
            String content = "BT /F1 18 Tf 72 720 Td (" + pages[i] + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
