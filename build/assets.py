#!/usr/bin/env python3
"""build/assets.py BASEDIR TARGETDIR

Run by Maven (exec-maven-plugin, phase generate-sources, before build/aapt.sh). Makes TARGETDIR/assets,
the folder aapt packs as the app's assets, from the committed sources:
  src/main/assets/*          copied as they are (the help pages DbExtractionTask copies out)
  src/main/sql/chefchili.sql -> 403/chefchili.zip holding chefchili.db (the version folder DbExtractionTask
                                is given; LanguageLoader names the same version in app_database/403/...)
  src/main/sql/user.sql      -> user.db
  images.zip                 one placeholder image per image name the database holds (recipes, base
                             ingredients, appliances), flat, without folder entries: DbExtractionTask's
                             unzip writes every entry as a plain file
  home_tile_icons/, know_how_images/, benefits_images/ (with default_benefit.png), lumen_720/
                             placeholder images under the names the code reads
Placeholders are small solid-colour PNGs, one colour each. Nothing is redone while the outputs are newer
than every input, so aapt is not rerun for nothing.
"""
import colorsys, os, shutil, sqlite3, struct, sys, zipfile, zlib

VERSION = "403"
KNOW_HOW_PAGES = 3   # one image per title of R.array.know_how_title_array
LUMEN_IMAGES = 2


def png(rgb, width=64, height=64):
    row = b"\0" + bytes(rgb) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


def colours():
    hue = 0.0
    while True:
        hue = (hue + 0.618034) % 1.0   # golden-ratio steps keep neighbouring colours apart
        yield tuple(int(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.55, 0.85))


def write_zip(path, entries):
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            z.writestr(zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)


def build_db(sql_file, db_file):
    if os.path.exists(db_file):
        os.remove(db_file)
    db = sqlite3.connect(db_file)
    with open(sql_file, encoding="utf-8") as f:
        db.executescript(f.read())
    db.commit()
    return db


def main(base, target):
    sql_dir = os.path.join(base, "src/main/sql")
    src_assets = os.path.join(base, "src/main/assets")
    out = os.path.join(target, "assets")
    stamp = os.path.join(target, "assets.stamp")
    inputs = [os.path.abspath(__file__)] + [os.path.join(d, f) for top in (sql_dir, src_assets) if os.path.isdir(top)
                                            for d, _, fs in os.walk(top) for f in fs]
    if os.path.exists(stamp) and all(os.path.getmtime(i) < os.path.getmtime(stamp) for i in inputs):
        return
    shutil.rmtree(out, ignore_errors=True)
    if os.path.isdir(src_assets):
        shutil.copytree(src_assets, out)
    os.makedirs(os.path.join(out, VERSION), exist_ok=True)
    work = os.path.join(target, "db")
    os.makedirs(work, exist_ok=True)

    build_db(os.path.join(sql_dir, "user.sql"), os.path.join(out, "user.db")).close()
    db = build_db(os.path.join(sql_dir, "chefchili.sql"), os.path.join(work, "chefchili.db"))
    def names(sql):
        return sorted({r[0].strip() for r in db.execute(sql) if r[0] and r[0].strip()})
    images = names("select image from recipe union select base_ing_image from base_ingredient"
                   " union select appliance_image from tbl_base_appliances")
    benefits = names("select image from benefits_tips") + ["default_benefit.png"]
    tiles = [n.lower().replace(" ", "_") + ".png" for n in names("select home_category_name_english from home_category")]
    db.close()
    with open(os.path.join(work, "chefchili.db"), "rb") as f:
        write_zip(os.path.join(out, VERSION, "chefchili.zip"), [("chefchili.db", f.read())])

    colour = colours()
    write_zip(os.path.join(out, "images.zip"), [(n, png(next(colour))) for n in images])
    folders = {"home_tile_icons": tiles, "benefits_images": benefits,
               "know_how_images": ["know_how_%d.png" % i for i in range(1, KNOW_HOW_PAGES + 1)],
               "lumen_720": ["lumen_%d.png" % i for i in range(1, LUMEN_IMAGES + 1)]}
    for folder, files in folders.items():
        os.makedirs(os.path.join(out, folder), exist_ok=True)
        for n in files:
            with open(os.path.join(out, folder, n), "wb") as f:
                f.write(png(next(colour)))
    with open(stamp, "w") as f:
        f.write("%d images, %d benefit images, %d tile icons\n" % (len(images), len(benefits), len(tiles)))
    print("assets.py: %s/chefchili.zip, user.db, images.zip (%d images) and placeholder folders in %s"
          % (VERSION, len(images), out))


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
