// OpenStar（开星）后台的替身（stand-in）：真实后台在这里无法获得，这里是密室接口（chamber/*、Chamber.album/*、
// Chamber.photo|video|file/*）。

package com.android.openstar.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 密室：密码与公开日期、密传与章节、日记、相册与视频、留言，以及按空间计费的云盘。
 * 每条记录的 member_id 是密室所属的成员（本人或本人创建的亲人），owner 是占用空间的会员。
 */
class ChamberApi {

    private static final String SPACE_FULL = "剩余空间不足，请购买更多空间";
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /**
     * 占用空间的表
     */
    private static final String[] SPACE_TABLES = {"tantra", "chapter", "diary", "album_photo", "video",
            "chamber_photo", "chamber_video", "chamber_file"};

    static void register(OpenStarServer server) {
        Store store = server.mStore;

        server.route("chamber/getChamber", request -> {
            Map<String, Object> target = target(request, false);
            Map<String, Object> chamber = store.find("chamber", "member_id", target.get("id"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("tantraCount", rows(store, "tantra", "member_id", target.get("id")).size());
            info.put("diaryCount", rows(store, "diary", "member_id", target.get("id")).size());
            info.put("firstIn", chamber == null);
            if (chamber != null) {
                info.put("public_date", chamber.get("public_date"));
                info.put("is_public", !LocalDate.parse((String) chamber.get("public_date")).isAfter(LocalDate.now()));
            }
            return info;
        });

        server.route("chamber/setChamber", request -> {
            Map<String, Object> target = target(request, true);
            Map<String, Object> chamber = store.find("chamber", "member_id", target.get("id"));
            String password = request.param("password");
            String date = request.param("public_date");
            if (chamber == null) {
                chamber = new LinkedHashMap<>();
                chamber.put("member_id", target.get("id"));
                request.required("password", "请输入密室密码");
                request.required("public_date", "请输入公开日期");
                store.insert("chamber", chamber);
            }
            if (password != null && !password.isEmpty()) {
                if (!password.matches("\\d{6}")) {
                    throw new OpenStarServer.Refusal("密码必须为6位纯数字");
                }
                chamber.put("password", password);
            }
            if (date != null && !date.isEmpty()) {
                String[] ymd = date.split("[- ]");
                try {
                    chamber.put("public_date", LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
                            Integer.parseInt(ymd[2])).toString());
                } catch (DateTimeException e) {
                    throw new OpenStarServer.Refusal("公开日期不正确");
                }
            }
            request.mMsg = "保存成功";
            return null;
        });

        server.route("chamber/verifyChamber", request -> {
            Map<String, Object> chamber = store.find("chamber", "member_id", target(request, false).get("id"), "请先设置密室");
            if (!chamber.get("password").equals(request.param("password"))) {
                throw new OpenStarServer.Refusal("密室密码错误");
            }
            return null;
        });

        server.route("chamber/resetPwd", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> chamber = store.find("chamber", "member_id", target(request, true).get("id"), "请先设置密室");
            String mobile = request.required("mobile", "请输入手机号");
            String password = request.required("newpassword", "请输入新密码");
            if (!mobile.equals(member.get("mobile"))) {
                throw new OpenStarServer.Refusal("请输入注册时绑定的手机号");
            }
            AccountApi.checkSmsCode(store, mobile, "resetpwd", request.param("valid"));
            chamber.put("password", password);
            request.mMsg = "修改成功";
            return null;
        });

        // 密传与章节
        server.route("chamber/searchTantra", request -> rows(store, "tantra", "member_id", target(request, false).get("id")));

        server.route("chamber/createTantra", request -> {
            Map<String, Object> tantra = newRow(request, target(request, true));
            tantra.put("title", request.required("title", "名称不能为空"));
            tantra.put("cover_url", request.param("cover_url"));
            return store(store, request, "tantra", tantra);
        });

        server.route("chamber/updateTantra", request -> {
            Map<String, Object> tantra = request.own("tantra", "id", "owner", "记录不存在");
            tantra.put("title", request.required("title", "名称不能为空"));
            tantra.put("cover_url", request.param("cover_url"));
            return resize(store, request, tantra);
        });

        server.route("chamber/searchChapter", request -> {
            request.member();
            List<Map<String, Object>> chapters = rows(store, "chapter", "tantra_id", request.param("tantra_id"));
            for (int i = 0; i < chapters.size(); i++) {
                Map<String, Object> chapter = chapters.get(i);
                chapter.put("index", "第" + (i + 1) + "章");
                chapter.put("messageCount", messages(store, chapter.get("id"), "TANTRA").size());
            }
            return chapters;
        });

        server.route("chamber/createChapter", request -> {
            Map<String, Object> tantra = store.row("tantra", request.param("tantra_id"), "密传不存在");
            Map<String, Object> chapter = newRow(request, target(request, true));
            chapter.put("tantra_id", tantra.get("id"));
            chapter.put("title", request.required("title", "请输入章节名称及标题"));
            chapter.put("content", request.required("content", "请输入内容"));
            return store(store, request, "chapter", chapter);
        });

        server.route("chamber/updateChapter", request -> {
            Map<String, Object> chapter = request.own("chapter", "id", "owner", "记录不存在");
            chapter.put("title", request.required("title", "请输入章节名称及标题"));
            chapter.put("content", request.required("content", "请输入内容"));
            return resize(store, request, chapter);
        });

        server.route("chamber/deleteChapter", request -> store.table("chapter").remove(
                request.own("chapter", "id", "owner", "记录不存在").get("id")));

        // 日记
        server.route("chamber/searchDiary", request -> {
            String month = request.param("month");
            List<Map<String, Object>> diaries = new ArrayList<>();
            for (Map<String, Object> diary : rows(store, "diary", "member_id", target(request, false).get("id"))) {
                if (month == null || ((String) diary.get("create_time")).startsWith(month)) {
                    Map<String, Object> view = new LinkedHashMap<>(diary);
                    view.put("weekText", WEEK[LocalDate.parse(((String) diary.get("create_time")).substring(0, 10)).getDayOfWeek().ordinal()]);
                    view.put("photos", rows(store, "diary_photo", "diary_id", diary.get("id")));
                    diaries.add(0, view);
                }
            }
            return diaries;
        });

        server.route("chamber/searchDiaryMonth", request -> {
            List<Map<String, Object>> months = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Map<String, Object> diary : rows(store, "diary", "member_id", target(request, false).get("id"))) {
                String month = ((String) diary.get("create_time")).substring(0, 7);
                if (!seen.contains(month)) {
                    seen.add(month);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("month", month);
                    months.add(0, row);
                }
            }
            return months;
        });

        server.route("chamber/createDiary", request -> {
            Map<String, Object> diary = newRow(request, target(request, true));
            return saveDiary(store, request, diary);
        });

        server.route("Chamber/updateDiary", request -> saveDiary(store, request, request.own("diary", "id", "owner", "记录不存在")));

        server.route("chamber/deleteDiary", request -> {
            Object id = request.own("diary", "id", "owner", "记录不存在").get("id");
            store.table("diary_photo").values().removeIf(photo -> id.equals(photo.get("diary_id")));
            return store.table("diary").remove(id);
        });

        server.route("chamber/updatePhotoComment", request -> {
            Map<String, Object> photo = request.own("diary_photo", "id", "owner", "图片不存在");
            photo.put("comment", request.required("comment", "请输入图片描述"));
            request.mMsg = "提交成功";
            return null;
        });

        // 留言
        server.route("chamber/getMessages", request -> {
            request.member();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> message : messages(store, request.param("object_id"), request.param("type"))) {
                Map<String, Object> view = new LinkedHashMap<>(message);
                Map<String, Object> author = AccountApi.view(store.table("member").get(message.get("author_id")), false);
                Map<String, Object> member = new LinkedHashMap<>();
                member.put("avatar", author.get("avatar"));
                member.put("displayName", author.get("displayName"));
                view.put("member", member);
                list.add(0, view);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", list.size());
            data.put("list", list);
            return data;
        });

        server.route("chamber/createMessages", request -> {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("author_id", request.member().get("id"));
            message.put("object_id", request.required("object_id", "留言对象不存在"));
            message.put("type", request.required("type", "留言对象不存在"));
            message.put("content", request.required("content", "请输入内容"));
            message.put("create_time", Store.now());
            return store.insert("message", message);
        });

        // 相册与视频
        server.route("chamber/searchAlbum", request -> {
            List<Map<String, Object>> albums = rows(store, "album", "member_id", target(request, false).get("id"));
            for (Map<String, Object> album : albums) {
                List<Map<String, Object>> photos = rows(store, "album_photo", "album_id", album.get("id"));
                album.put("count", photos.size());
                album.put("url", photos.isEmpty() ? null : photos.get(0).get("url"));
            }
            return albums;
        });

        server.route("chamber/createAlbum", request -> {
            Map<String, Object> album = newRow(request, target(request, true));
            album.put("title", request.param("title"));
            return store.insert("album", album);
        });

        server.route("chamber/searchPhoto", request -> {
            request.member();
            return rows(store, "album_photo", "album_id", request.param("album_id"));
        });

        server.route("chamber/createPhoto", request -> {
            List<Map<String, Object>> photos = new ArrayList<>();
            for (String url : request.required("url", "请选择图片").split(",")) {
                Map<String, Object> photo = new LinkedHashMap<>();
                photo.put("url", url);
                photos.add(photo);
            }
            return savePhotos(store, request, photos);
        });

        server.route("chamber/createPhotoV2", request -> savePhotos(store, request, new Gson().fromJson(
                request.required("photos", "请选择图片"), new TypeToken<List<Map<String, Object>>>() { }.getType())));

        server.route("chamber/deletePhoto", request -> deleteIds(store, request, "album_photo"));

        server.route("chamber/searchVideo", request -> rows(store, "video", "member_id", target(request, false).get("id")));

        server.route("chamber/createVideo", request -> {
            Map<String, Object> video = newRow(request, target(request, true));
            video.put("url", request.required("url", "请上传视频"));
            video.put("cover_url", request.param("cover_url"));
            video.put("description", request.param("description"));
            video.put("duration", request.param("duration"));
            return store(store, request, "video", video);
        });

        server.route("chamber/deleteVideo", request -> deleteIds(store, request, "video"));

        server.route("chamber/updateVideoDescription", request -> {
            request.own("video", "id", "owner", "记录不存在").put("description", request.param("description"));
            return null;
        });

        // 云盘：文件夹与图片、视频、文件（App 的大小以 KB 计，这里存字节）
        server.route("member/getSpace", request -> {
            Map<String, Object> member = request.member();
            Map<String, Object> space = new LinkedHashMap<>();
            space.put("total", String.valueOf(Store.space(member) / 1024));
            space.put("used", kb(used(store, member)));
            return space;
        });

        // App 送来的是整 KB（向下取整）
        server.route("chamber.member/checkSpace", request -> {
            checkSpace(store, request.member(), fileSpace(Long.parseLong(request.required("size", "请选择文件"))));
            return null;
        });

        server.route("Chamber.album/datalist", request -> {
            List<Map<String, Object>> folders = new ArrayList<>();
            for (Map<String, Object> folder : rows(store, "chamber_album", "owner", request.member().get("id"))) {
                if (folder.get("type").equals(request.param("type")) && folder.get("pid").equals(request.param("pid"))) {
                    folders.add(folder);
                }
            }
            folders.sort(Comparator.comparing(folder -> (String) folder.get("title")));
            return folders;
        });

        server.route("Chamber.album/add", request -> {
            String pid = request.required("pid", "请选择文件夹");
            if (!"0".equals(pid)) {
                request.mParams.put("id", pid);
                request.own("chamber_album", "id", "owner", "记录不存在");
            }
            Map<String, Object> folder = new LinkedHashMap<>();
            folder.put("owner", request.member().get("id"));
            folder.put("type", request.required("type", "请选择类型"));
            folder.put("pid", pid);
            folder.put("title", request.required("title", "请输入名字"));
            folder.put("create_time", Store.now());
            return store.insert("chamber_album", folder);
        });

        server.route("Chamber.album/edit", request -> request.own("chamber_album", "id", "owner", "记录不存在")
                .put("title", request.required("title", "请输入名字")));

        server.route("Chamber.album/delete", request -> {
            deleteFolder(store, request.own("chamber_album", "id", "owner", "记录不存在").get("id"));
            return null;
        });

        for (String kind : new String[]{"photo", "video", "file"}) {
            String table = "chamber_" + kind;
            server.route("Chamber." + kind + "/datalist", request -> {
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> item : rows(store, table, "owner", request.member().get("id"))) {
                    if (item.get("chamber_album_id").equals(request.param("album_id"))) {
                        items.add(item);
                    }
                }
                int size = Integer.parseInt(request.required("page_size", "page_size"));
                return Request.page(items, Integer.parseInt(request.required("page", "page")), size);
            });

            server.route("Chamber." + kind + "/add", request -> {
                Map<String, Object> member = request.member();
                String albumId = request.required("album_id", "请选择文件夹");
                if (!"0".equals(albumId)) {
                    request.mParams.put("id", albumId);
                    request.own("chamber_album", "id", "owner", "记录不存在");
                }
                String url = request.required("url", "请上传文件");
                long size = fileSpace(kb(fileLength(store, url)));
                checkSpace(store, member, size);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("owner", member.get("id"));
                item.put("chamber_album_id", albumId);
                item.put("title", request.param("title"));
                item.put("url", url);
                item.put("size", size);
                item.put("duration", request.param("duration"));
                item.put("description", request.param("description"));
                item.put("create_time", Store.now());
                return store.insert(table, item);
            });

            server.route("Chamber." + kind + "/edit", request -> request.own(table, "id", "owner", "记录不存在")
                    .put("title", request.required("title", "请输入修改内容")));

            server.route("Chamber." + kind + "/delete", request -> store.table(table).remove(
                    request.own(table, "id", "owner", "记录不存在").get("id")));
        }
    }

    /**
     * 密室所属的成员：member_id（空时为本人）；修改时须是本人或本人创建的亲人
     */
    private static Map<String, Object> target(Request request, boolean write) {
        Map<String, Object> member = request.member();
        Map<String, Object> target = request.mServer.mStore.row("member", request.memberId(), "成员不存在");
        if (write && !Store.canEdit(member, target)) {
            throw new OpenStarServer.Refusal("无权修改该成员的密室");
        }
        return target;
    }

    /**
     * 新记录：所属成员、占用空间的会员、创建时间
     */
    private static Map<String, Object> newRow(Request request, Map<String, Object> target) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("member_id", target.get("id"));
        row.put("owner", request.member().get("id"));
        row.put("create_time", Store.now());
        return row;
    }

    /**
     * 某表里 key 字段等于 value 的记录（副本）
     */
    private static List<Map<String, Object>> rows(Store store, String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.table(table).values()) {
            if (value != null && value.equals(row.get(key))) {
                rows.add(new LinkedHashMap<>(row));
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> messages(Store store, Object objectId, String type) {
        List<Map<String, Object>> messages = rows(store, "message", "object_id", objectId);
        messages.removeIf(message -> !message.get("type").equals(type));
        return messages;
    }

    /**
     * 记录占用的字节：文字和它引用的上传文件
     */
    private static long size(Store store, Map<String, Object> row) {
        long size = 0;
        for (String key : new String[]{"title", "content", "description"}) {
            Object text = row.get(key);
            size += text == null ? 0 : text.toString().getBytes(StandardCharsets.UTF_8).length;
        }
        for (String key : new String[]{"url", "cover_url"}) {
            size += fileLength(store, row.get(key));
        }
        return size;
    }

    /**
     * url 所指的上传文件的字节数，不是上传的文件时为 0
     */
    private static long fileLength(Store store, Object url) {
        byte[] bytes = url == null ? null : store.mFiles.get(url.toString().substring(url.toString().lastIndexOf('/') + 1));
        return bytes == null ? 0 : bytes.length;
    }

    /**
     * 字节数换成 KB（App 的空间单位），向上取整
     */
    private static long kb(long bytes) {
        return (bytes + 1023) / 1024;
    }

    /**
     * 云盘里一个 kb 大小的文件占用的字节：文件至少占 1 KB
     */
    private static long fileSpace(long kb) {
        return 1024 * Math.max(1, kb);
    }

    private static long used(Store store, Map<String, Object> member) {
        long used = 0;
        for (String table : SPACE_TABLES) {
            for (Map<String, Object> row : rows(store, table, "owner", member.get("id"))) {
                used += ((Number) row.get("size")).longValue();
            }
        }
        return used;
    }

    private static void checkSpace(Store store, Map<String, Object> member, long size) {
        if (used(store, member) + size > Store.space(member)) {
            throw new OpenStarServer.Refusal(SPACE_FULL);
        }
    }

    /**
     * 空间足够时存入新记录
     */
    private static Map<String, Object> store(Store store, Request request, String table, Map<String, Object> row) {
        long size = size(store, row);
        checkSpace(store, request.member(), size);
        row.put("size", size);
        return store.insert(table, row);
    }

    /**
     * 修改后的记录重新计算大小，空间不足时拒绝
     */
    private static Map<String, Object> resize(Store store, Request request, Map<String, Object> row) {
        long old = ((Number) row.get("size")).longValue();
        long size = size(store, row);
        checkSpace(store, request.member(), size - old);
        row.put("size", size);
        return row;
    }

    /**
     * 日记与它的图片（photos 为逗号分隔的地址，已有的图片保留说明）
     */
    private static Map<String, Object> saveDiary(Store store, Request request, Map<String, Object> diary) {
        diary.put("title", request.param("title"));
        diary.put("content", request.required("content", "日记内容不能为空"));
        List<Map<String, Object>> old = rows(store, "diary_photo", "diary_id", diary.get("id"));
        List<Map<String, Object>> photos = new ArrayList<>();
        long size = 0;
        String urls = request.param("photos");
        for (String url : urls == null || urls.isEmpty() ? new String[0] : urls.split(",")) {
            Map<String, Object> photo = null;
            for (Map<String, Object> kept : old) {
                photo = url.equals(kept.get("url")) ? kept : photo;
            }
            if (photo == null) {
                photo = new LinkedHashMap<>();
                photo.put("owner", diary.get("owner"));
                photo.put("url", url);
            }
            photos.add(photo);
            size += size(store, photo);
        }
        if (diary.get("id") == null) {
            diary.put("size", 0L);
        }
        long diarySize = size + size(store, diary);
        checkSpace(store, request.member(), diarySize - ((Number) diary.get("size")).longValue());
        diary.put("size", diarySize);
        if (diary.get("id") == null) {
            store.insert("diary", diary);
        }
        store.table("diary_photo").values().removeAll(old);
        for (Map<String, Object> photo : photos) {
            photo.put("diary_id", diary.get("id"));
            if (photo.get("id") == null) {
                store.insert("diary_photo", photo);
            } else {
                store.table("diary_photo").put((String) photo.get("id"), photo);
            }
        }
        return diary;
    }

    /**
     * 存入相册图片（album_id 是本人的相册）
     */
    private static Object savePhotos(Store store, Request request, List<Map<String, Object>> photos) {
        Map<String, Object> album = request.own("album", "album_id", "owner", "相册不存在");
        long size = 0;
        for (Map<String, Object> photo : photos) {
            size += size(store, photo);
        }
        checkSpace(store, request.member(), size);
        for (Map<String, Object> photo : photos) {
            photo.remove("path");
            photo.put("album_id", album.get("id"));
            photo.put("member_id", album.get("member_id"));
            photo.put("owner", album.get("owner"));
            photo.put("size", size(store, photo));
            photo.put("create_time", Store.now());
            store.insert("album_photo", photo);
        }
        return null;
    }

    /**
     * 删除本人的多条记录（ids 逗号分隔）
     */
    private static Object deleteIds(Store store, Request request, String table) {
        for (String id : request.required("ids", "请选择要删除的内容").split(",")) {
            request.mParams.put("id", id);
            store.table(table).remove(request.own(table, "id", "owner", "记录不存在").get("id"));
        }
        return null;
    }

    /**
     * 删除文件夹、它的子文件夹和其中的内容
     */
    private static void deleteFolder(Store store, Object id) {
        for (Map<String, Object> child : rows(store, "chamber_album", "pid", id)) {
            deleteFolder(store, child.get("id"));
        }
        for (String kind : new String[]{"photo", "video", "file"}) {
            store.table("chamber_" + kind).values().removeIf(item -> id.equals(item.get("chamber_album_id")));
        }
        store.table("chamber_album").remove(id);
    }
}
